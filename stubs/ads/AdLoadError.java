// Stand-in for the ads SDK's load error: the stand-in never fails, so it carries nothing.
package ads;

public class AdLoadError {
}
