/*
 * A `ProtocolException` subtype that can be thrown with or without a message.
 */
package unnamed;

public class ConfigException extends ProtocolException {
  public ConfigException() {
  }

  public ConfigException(String message) {
    super(message);
  }
}
