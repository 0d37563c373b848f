package twine;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the next modal dialog from another thread, so that a test can go through code that
 * shows a file chooser or a question and waits for it.
 */
final class Dialogs {

    private Dialogs() {
    }

    /** The next file chooser picks this file. */
    static void chooseFile(File file) {
        answerNext(JFileChooser.class, chooser -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** The next file chooser picks these files. */
    static void chooseFiles(File... files) {
        answerNext(JFileChooser.class, chooser -> {
            chooser.setSelectedFiles(files);
            chooser.approveSelection();
        });
    }

    /** The next question is answered with this option, e.g. JOptionPane.YES_OPTION. */
    static void answer(int option) {
        answerNext(JOptionPane.class, pane -> pane.setValue(option));
    }

    /** The next question that asks for text is given this text. */
    static void type(String text) {
        answerNext(JOptionPane.class, pane -> {
            pane.setInputValue(text);
            pane.setValue(JOptionPane.OK_OPTION);
        });
    }

    /** Runs the answer on the event thread once a dialog holding the given part is showing. */
    static <T extends Component> void answerNext(Class<T> part, Consumer<T> answer) {
        Thread answerer = new Thread(() -> {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                for (Window window : Window.getWindows()) {
                    T found = !(window instanceof JDialog) || !window.isShowing() ? null
                            : part.isInstance(window) ? part.cast(window) : find(window, part);
                    if (found != null) {
                        // A modal dialog shown off the event thread and hidden before its caller
                        // starts waiting would leave the caller waiting for ever, so the answer
                        // comes a moment later.
                        sleep(150);
                        SwingUtilities.invokeLater(() -> answer.accept(found));
                        return;
                    }
                }
                sleep(20);
            }
        });
        answerer.setDaemon(true);
        answerer.start();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the action and tells whether it called System.exit, which is stopped instead of
     * ending the test run.
     */
    @SuppressWarnings("removal")
    static boolean exits(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            return false;
        } catch (SecurityException exit) {
            return true;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    static <T extends Component> T find(Container container, Class<T> part) {
        for (Component child : container.getComponents()) {
            if (part.isInstance(child)) {
                return part.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
