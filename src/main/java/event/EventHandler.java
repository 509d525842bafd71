/*
 * Receives one UI event, and can mark it consumed through the event itself.
 */
package event;

public interface EventHandler {

    public void handle(UiEvent event);
}
