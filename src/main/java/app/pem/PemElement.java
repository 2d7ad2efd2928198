package app.pem;

/**
 * Anything PemWriter can write. PemObject is the only kind.
 */
public interface PemElement {
}
