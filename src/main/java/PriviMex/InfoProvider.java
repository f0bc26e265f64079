package PriviMex;

/**
 * Describes a function: its title, inputs and output.
 */
public interface InfoProvider {
    String getDescription();
}
