// Stand-in for the ads SDK's initialization status: carries no adapter details.
package adinit;

public class InitStatus {
}
