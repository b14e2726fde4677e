/*
 * Tests a console window end to end by driving its real Swing text area. Each test opens a fresh
 * console, finds the text area inside its scroll pane, and disposes the window afterwards. Keys
 * are sent as KEY_PRESSED events dispatched on the event thread, and text is read only after an
 * empty invokeAndWait lets earlier queued updates run. Line reading runs on a separate thread,
 * which the test waits to see blocked before typing.
 */
package jeff.textconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives a real console window: keys are dispatched to its own text area on the event thread.
 */
public class TextConsoleTest {

    private TextConsole _console;
    private JTextArea _textArea;

    @Before
    public void open() throws Exception {
        _console = TextConsole.create();
        // flushes the queued setVisible
        SwingUtilities.invokeAndWait(() -> { });
        // Assumes the content pane's first component is a scroll pane whose view is the text area;
        // any other layout fails here with a ClassCastException.
        _textArea = (JTextArea) ((JScrollPane) _console.getContentPane().getComponent(0)).getViewport().getView();
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(_console::dispose);
    }

    private void _press(int keyCode, char chr) throws Exception {
        // Dispatching inside invokeAndWait keeps key handling on the event thread and returns only
        // once the listener has run.
        SwingUtilities.invokeAndWait(() -> _textArea.dispatchEvent(
                new KeyEvent(_textArea, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, chr)));
    }

    /** Presses the key of each character; '\b' is Backspace and '\n' is Enter. */
    private void _type(String s) throws Exception {
        for (char chr : s.toCharArray()) {
            _press(KeyEvent.getExtendedKeyCodeForChar(chr), chr);
        }
    }

    /** Waits for the text area's queued updates, and returns its text. */
    private String _shownText() throws Exception {
        // The event queue runs tasks in order, so this empty task returns only after every update
        // queued before it.
        SwingUtilities.invokeAndWait(() -> { });
        return _textArea.getText();
    }

    /** Types the keys while another thread waits in readLine, and returns what it read. */
    private String _readLine(String keys) throws Exception {
        FutureTask<String> reader = new FutureTask<>(_console::readLine);
        Thread thread = new Thread(reader);
        thread.start();
        // Types only once the reader is parked waiting or has ended, so keys are not sent before
        // readLine starts listening.
        while (thread.isAlive() && thread.getState() != Thread.State.WAITING) {
            Thread.sleep(1);
        }
        _type(keys);
        // The timeout turns a readLine that never returns into a failure instead of a hung test.
        return reader.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void createShowsCentredHalfScreenWindowHoldingOnlyTheCursor() {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        assertTrue(_console.isVisible());
        assertEquals("Text console", _console.getTitle());
        // For a 1920 by 1080 screen this expects bounds 480, 270, 960, 540.
        assertEquals(new Rectangle(screen.width / 4, screen.height / 4, screen.width / 2, screen.height / 2),
                _console.getBounds());
        assertEquals("_", _console.getText());
        assertEquals("_", _textArea.getText());
    }

    @Test
    public void printAddsTextBeforeTheCursorAndScrollsToTheEnd() throws Exception {
        // A one-element array lets the listener lambda change the flag, and the |= keeps any
        // single off-thread edit recorded.
        boolean[] changedOffEventThread = { false };
        _textArea.getDocument().addUndoableEditListener(
                e -> changedOffEventThread[0] |= !SwingUtilities.isEventDispatchThread());
        _console.print('a');
        _console.print("bc");
        _console.println("d");
        assertEquals("abcd\n_", _shownText());
        // A caret at the document end is how scrolling to the end is checked.
        assertEquals(_textArea.getDocument().getLength(), _textArea.getCaretPosition());
        assertFalse(changedOffEventThread[0]);
    }

    @Test
    public void typedKeysAppearAndBackspaceErasesOnlyTheTypedOnes() throws Exception {
        _console.print("> ");
        _type("\b");
        assertEquals("> _", _console.getText());

        _type("ab");
        _press(KeyEvent.VK_SHIFT, KeyEvent.CHAR_UNDEFINED);
        _press(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
        _press(KeyEvent.VK_DELETE, '\u007f');
        assertEquals("> ab_", _shownText());

        // Three Backspaces for two typed characters: the last must not reach the printed prompt.
        _type("\b\b\b");
        assertEquals("> _", _console.getText());
    }

    @Test
    public void readLineReturnsTheLineTypedSinceTheLastCall() throws Exception {
        // The x is erased by Backspace before Enter, so only hi is returned and kept on screen.
        assertEquals("hi", _readLine("hix\b\n"));
        assertEquals("hi\n_", _console.getText());
        assertEquals("", _readLine("\n"));
    }

    @Test
    public void delCharErasesPrintedOrTypedTextButKeepsTheCursor() throws Exception {
        _console.delChar();
        assertEquals("_", _console.getText());

        _console.print("a");
        _type("b");
        _console.delChar();
        assertEquals("a_", _shownText());
    }

    @Test
    public void copyKeyPrintsCopied() throws Exception {
        _press(KeyEvent.VK_COPY, KeyEvent.CHAR_UNDEFINED);
        assertEquals("[copied]_", _console.getText());
    }
}
