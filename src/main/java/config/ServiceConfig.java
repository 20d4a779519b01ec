package config;

/**
 * Configuration handed to a service when it is built.
 */
public class ServiceConfig {
}
