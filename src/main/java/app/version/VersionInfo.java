/*
 * Holds a package's version details as final strings, storing UNAVAILABLE for any null field
 * except the package name, and renders them in a compact form that leaves out unavailable parts.
 */
package app.version;

import java.util.Objects;

/**
 * Value object for package version information.
 */
public class VersionInfo {
    public final String packageName;
    public final String version;
    public final String build;
    public final String revision;
    public final String source;

    /**
     * Missing values are stored as "UNAVAILABLE".
     */
    public VersionInfo(String packageName, String version, String build, String revision, String source) {
        // Only the package name is required; a null here throws NullPointerException with this
        // message instead of being replaced.
        Objects.requireNonNull(packageName, "Package identifier");
        this.packageName = packageName;
        this.version = (version == null ? "UNAVAILABLE" : version);
        this.build = (build == null ? "UNAVAILABLE" : build);
        this.revision = (revision == null ? "UNAVAILABLE" : revision);
        this.source = (source == null ? "UNAVAILABLE" : source);
    }

    @Override
    public String toString() {
        // The capacity covers all field lengths plus room for the prefix and separators.
        StringBuilder builder = new StringBuilder(20 + packageName.length() + version.length() + build.length() + revision.length() + source.length());
        builder.append("VersionInfo(").append(packageName).append(':').append(version);
        // Version is always printed, but build and revision are skipped when UNAVAILABLE; e.g.
        // ("lib","1.0",null,"abc","jar") gives VersionInfo(lib:1.0:abc)@jar.
        if (!"UNAVAILABLE".equals(build)) {
            builder.append(':').append(build);
        }
        if (!"UNAVAILABLE".equals(revision)) {
            builder.append(':').append(revision);
        }
        builder.append(')');
        if (!"UNAVAILABLE".equals(source)) {
            builder.append('@').append(source);
        }
        return builder.toString();
    }
}
