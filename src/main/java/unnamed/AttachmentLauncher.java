/*
 * Hands a local file to another installed application through the javax.microedition.content
 * registry: sendFiles requests the "send" action and dispatch requests "open". Both build an
 * Invocation from the file's URI and look up matching handlers in the registry named after the
 * application context's class. When several handlers match, they show a chooser panel and block on
 * a one-slot array that is also given to the panel's listener. The chosen handler's ID is set on
 * the invocation, the registry is invoked, and a true result destroys the application. Failures
 * reach the caller as CodedException2 with code 76.
 */
package unnamed;

import javax.microedition.content.ContentHandler;
import javax.microedition.content.ContentHandlerException;
import javax.microedition.content.Invocation;
import javax.microedition.content.Registry;

/**
 * javax.microedition.content invocation launcher implementation
 */
public class AttachmentLauncher implements SessionCallback, Launchable {

    /**
     * The logger is named after this class.
     */
    private static final Logger log = Logger.getLogger(AttachmentLauncher.class);

    /**
     * Supplies the context class name used as the registry ID, the chooser button images and
     * destroy().
     */
    private SyncApplication app;

    private static String[] handlerNames = null;
    private static String[] handlerTypes = null;

    public AttachmentLauncher(SyncApplication application) {
        app = application;
    }


    /** send email with attachment(s) */
    public void sendFiles(FileNode[] locators, LoginInfo info) throws CodedException2 {
        // Only the first entry of locators is checked and sent; an empty array throws
        // ArrayIndexOutOfBoundsException here, before the try, so it is not wrapped.
        if (!locators[0].getFileSystem().isLocal()) {
            throw new CodedException2(76, "Cannot open non-local file.");
        }
        // Everything below, including the CodedException2 thrown for an empty handler list, is
        // caught by the Throwable handler and rewrapped as "Failed to start Email program." with
        // the original as cause.
        try {
            // The cast relies on the isLocal check above.
            String uri = FileMapping.toFileUri((LocalFileLocator) locators[0]);

            Invocation invoke = new Invocation(uri);
            invoke.setAction("send");
            invoke.setResponseRequired(false);
            invoke.setArgs(null);

            // The MIME type comes from ByteCodec here, whereas dispatch asks the invocation to
            // find it.
            String type = ByteCodec.mimeTypeOf(locators[0]);
            invoke.setType(type);
            Registry reg = Registry.getRegistry(app.getContext().getClass().getName());
            Object invocationResult = null;
            ContentHandler[] handler = null;
            try {
                handler = reg.findHandler(invoke);
            } catch (ContentHandlerException e) {
                // All error codes, including 1 and 2, are rethrown here, and the outer catch then
                // wraps them.
                switch (e.getErrorCode()) {
                    case 1:
                    case 2:
                    default:
                        throw e;
                }
            } catch (SecurityException e) {
                throw e;
            }

            if (handler == null || handler.length == 0) {
                throw new CodedException2(76, "Failed to locate message program that can handle attachments.");
            }

            ContentHandler aHandler = null;
            // With exactly one handler no dialog is shown and that handler is used directly.
            if (handler.length > 1) {
                // more than one handler installed, show selection dialog
                AbstractPanel screen = new AbstractPanel(app, -1);
                Button backCommand = new Button("Back", app.getBackImage());
                backCommand.setBack(true);
                Button okCommand = new Button("Select", app.getOkImage());
                okCommand.setOkCommand(true);
                screen.setTitle("Open with ..");
                screen.setBackCommand(backCommand);
                screen.addElement(okCommand);
                screen.addCommand(backCommand);
                screen.addCommand(okCommand);

                for (int i = 0; i < handler.length; ++i) {
                    screen.getContent().add(new NamedItem(handler[i].getAppName()));
                }

                // The array serves both as the monitor for wait and as the slot that receives the
                // pressed button.
                final Button[] resultButton = new Button[1];
                screen.setListener(new ResultCapture(this, resultButton));
                // Showing the panel while holding the array's lock means that a listener which
                // notifies under the same lock cannot do so before wait has started.
                synchronized (resultButton) {
                    AppContext.app.show(screen);
                    // block until dialog returns
                    try {
                        // An interrupt is swallowed, and the selection is then read as if the
                        // dialog had returned.
                        resultButton.wait();
                    } catch (Exception ignored) {
                    }
                }

                Object result = screen.getContent().getSelectedItem();
                if (result == null) {
                    // user aborted
                    AppContext.app.clearOverridePanel();
                    return;
                }
                String name = ((NamedItem) result).getLabel();
                AppContext.app.clearOverridePanel();
                // Compared by identity with the button created above. The override panel has
                // already been cleared on both exit paths.
                if (resultButton[0] == backCommand) {
                    // user aborted
                    return;
                }

                // Handlers are matched by application name, so if two handlers share a name the
                // first one in the registry's order wins.
                for (int i = 0; i < handler.length; ++i) {
                    if (handler[i].getAppName().equals(name)) {
                        aHandler = handler[i];
                        break;
                    }
                }

                // No handler with the chosen name means a silent return, without an error.
                if (aHandler == null) {
                    return;
                }
            } else {
                aHandler = handler[0];
            }

            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("content handler name: ").append(aHandler.getAppName()).toString());
                log.debug(new StringBuffer().append("content handler id: ").append(aHandler.getID()).toString());
            }

            invoke.setID(aHandler.getID());
            // destroy runs only when invoke returns true.
            if (reg.invoke(invoke)) {
                app.destroy();
            }
        } catch (Throwable e) {
            // catches errors, too
            throw new CodedException2(76, "Failed to start Email program.", e);
        }
    }

    /**
     * Same flow as sendFiles but with the "open" action. The type is detected from the invocation,
     * and permission and no-handler cases get their own messages, although those CodedExceptions
     * are also rewrapped below as "Problem opening file" with the cause kept.
     */
    public void dispatch(FileNode file, LoginInfo info) throws CodedException2 {
        if (!file.getFileSystem().isLocal()) {
            throw new CodedException2(76, "Cannot open non-local file.");
        }
        try {
            String uri = FileMapping.toFileUri((LocalFileLocator) file);

            Invocation invoke = new Invocation(uri);
            invoke.setAction("open");
            invoke.setResponseRequired(false);
            invoke.setArgs(null);

            try {
                // Lets the registry determine the content type. Codes 1 and 2 fall back to the
                // file's full path as the type string, and other codes propagate.
                invoke.findType();
            } catch (ContentHandlerException e) {
                switch (e.getErrorCode()) {
                    case 1:
                    case 2:
                        invoke.setType(file.getFullPath());
                        break;
                    default:
                        throw e;
                }
            } catch (SecurityException e) {
                throw new CodedException2(76, new StringBuffer().append("Permission denied to open file: ").append(file).toString());
            }
            Registry reg = Registry.getRegistry(app.getContext().getClass().getName());
            Object invocationResult = null;
            ContentHandler[] handler = null;
            try {
                handler = reg.findHandler(invoke);
            } catch (ContentHandlerException e) {
                switch (e.getErrorCode()) {
                    case 1:
                    case 2:
                        // A type with no registered handler and a handler lookup that returns
                        // nothing produce the same message.
                        throw new CodedException2(76, new StringBuffer().append("No program found that could handle given file: ").append(file).toString());
                    default:
                        throw e;
                }
            } catch (SecurityException e) {
                throw new CodedException2(76, new StringBuffer().append("Permission denied to open file: ").append(file).toString());
            }

            if (handler == null || handler.length == 0) {
                throw new CodedException2(76, new StringBuffer().append("No program found that could handle given file: ").append(file).toString());
            }

            ContentHandler aHandler = null;
            if (handler.length > 1) {
                // more than one handler installed, show selection dialog
                AbstractPanel screen = new AbstractPanel(app, -1);
                Button backCommand = new Button("Back", app.getBackImage());
                backCommand.setBack(true);
                Button okCommand = new Button("Select", app.getOkImage());
                okCommand.setOkCommand(true);
                screen.setTitle("Open with ..");
                screen.setBackCommand(backCommand);
                screen.addElement(okCommand);
                screen.addCommand(backCommand);
                screen.addCommand(okCommand);

                for (int i = 0; i < handler.length; ++i) {
                    screen.getContent().add(new NamedItem(handler[i].getAppName()));
                }

                final Button[] resultButton = new Button[1];
                screen.setListener(new ResultListener(this, resultButton));
                synchronized (resultButton) {
                    AppContext.app.show(screen);
                    // block until dialog returns
                    try {
                        resultButton.wait();
                    } catch (Exception ignored) {
                    }
                }

                Object result = screen.getContent().getSelectedItem();
                if (result == null) {
                    // user aborted
                    AppContext.app.clearOverridePanel();
                    return;
                }
                String name = ((NamedItem) result).getLabel();
                AppContext.app.clearOverridePanel();
                if (resultButton[0] == backCommand) {
                    // user aborted
                    return;
                }

                for (int i = 0; i < handler.length; ++i) {
                    if (handler[i].getAppName().equals(name)) {
                        aHandler = handler[i];
                        break;
                    }
                }

                if (aHandler == null) {
                    return;
                }
            } else {
                aHandler = handler[0];
            }

            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer().append("content handler name: ").append(aHandler.getAppName()).toString());
                log.debug(new StringBuffer().append("content handler id: ").append(aHandler.getID()).toString());
            }

            invoke.setID(aHandler.getID());
            // A true result means this application must exit for the handler to proceed.
            if (reg.invoke(invoke)) {
                app.destroy();
            }
        } catch (Throwable e) {
            // catches errors, too
            throw new CodedException2(76, new StringBuffer().append("Problem opening file: ").append(file.toString()).toString(), e);
        }
    }

    /**
     * Intentionally empty: nothing is held between calls that needs releasing.
     */
    public void finish() {
    }
}
