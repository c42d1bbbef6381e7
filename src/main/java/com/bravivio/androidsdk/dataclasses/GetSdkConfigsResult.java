/*
 * Carries the SDK configuration: float ball visibility, chat and notice message counts, chat
 * pause, customer service options and three links. Each link has its url and an inApp flag.
 */
package com.bravivio.androidsdk.dataclasses;

public class GetSdkConfigsResult {
    public ShowSdkBtn showSdkBtn;
    public int[] isShow;
    public int chatMessage;
    public int noticeMessage;
    public int chatSleep;
    public CustomerService customerService;
    public Link chatLinks;
    public Link apkDownload;
    public Link noticeLinks;

    public static class ShowSdkBtn {
        public boolean android;
    }

    public static class CustomerService {
        public int customerType;
        public boolean inApp;
    }

    public static class Link {
        public String url;
        public boolean inApp;
    }
}
