package oracle.jdeveloper.java.provider;

/**
 * Constants shared by the providers and their contexts.
 */
public interface ProviderConstants {
}
