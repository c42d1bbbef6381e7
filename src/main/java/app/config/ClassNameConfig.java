/*
 * A single enum constant that carries a fully qualified class-name string.
 */
package app.config;

public enum ClassNameConfig
{
  CONFIG("com.package.classname");
  
  public final String className;
  
  private ClassNameConfig(final String className)
  {
    this.className = className;
  }
}
