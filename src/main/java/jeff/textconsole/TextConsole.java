package jeff.textconsole;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A pop-up gui text console which functions like a terminal.<br />
 * The readLine() method == java.io.BufferedReader.readLine(), it waits until the enter key is hit before returning
 * the text.
 */
public class TextConsole extends JFrame implements KeyListener {

    private JTextArea _textArea;
    private JScrollPane _scrollPane;
    private StringBuilder _text = new StringBuilder();
    private StringBuilder _keyBuffer = new StringBuilder();
    private static final String _cursor = "_";
    private static final long serialVersionUID = 1L;

    /**
     * Creates the console and makes it visible from within the awt event queue.
     * 
     * @return the new console
     */
    public static synchronized TextConsole create() {
        final TextConsole console = new TextConsole();
        Runnable runnable = new Runnable() {
            public void run() {
                console.setVisible(true);
            }
        };

        // Showing the frame is queued onto the event thread, so the console may not be visible yet
        // when this returns.
        SwingUtilities.invokeLater(runnable);
        return console;
    }

    /**
     * Private; instances are obtained through create().
     */
    private TextConsole() {
        setTitle("Text console");

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        Dimension frameSize = new Dimension(screenSize.width / 2, screenSize.height / 2);

        // Offsets the frame by a quarter of the screen on each axis; on a 1920x1080 screen this
        // gives a 960x540 frame at 480,270, which is centred.
        int x = frameSize.width / 2;
        int y = frameSize.height / 2;

        setBounds(x, y, frameSize.width, frameSize.height);

        _textArea = new JTextArea();
        _textArea.setEditable(false);
        getContentPane().setLayout(new BorderLayout());

        _scrollPane = new JScrollPane(_textArea);
        getContentPane().add(_scrollPane, BorderLayout.CENTER);

        _textArea.addKeyListener(this);

        // Every text update assumes the text ends with the cursor, so it is seeded here before any
        // key is handled.
        _text.append(_cursor);
        _textArea.setText(_text.toString());
    }

    /**
     * Delete the last character before the cursor
     */
    public synchronized void delChar() {
        _delCursor();

        if (_text.length() > 0) {
            _text.deleteCharAt(_text.length() - 1);
        }
        _text.append(_cursor);

        _showText();
    }

    /**
     * Show the text in the text area from the event thread, and scroll to its end
     */
    private void _showText() {
        final String text = _text.toString();
        Runnable runnable = new Runnable() {
            public void run() {
                _textArea.setText(text);
                // this causes java to actually scroll the screen
                _textArea.setCaretPosition(_textArea.getDocument().getLength());
            }
        };

        // Queued while the console is locked, so the updates are shown in the order they were made.
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * Remove the cursor from the end of the text
     */
    private void _delCursor() {
        int cursorLen = _cursor.length();
        int textLen = _text.length();

        // Relies on the text always ending in the cursor; for a one-character cursor and text
        // "ab_", this deletes index 2 only.
        _text.delete(textLen - 1, textLen - 1 + cursorLen);
    }

    /**
     * Get the text
     * 
     * @return the console text including the cursor
     */
    public synchronized String getText() {
        return _text.toString();
    }

    @Override
    public synchronized void keyPressed(KeyEvent evt) {
        int key = evt.getKeyCode();

        switch (key) {
            case KeyEvent.VK_BACK_SPACE:
                // Backspace is only allowed while there is typed input, so it cannot erase earlier
                // printed output or prompts.
                if (_keyBuffer.length() > 0) {
                    delChar();
                    _keyBuffer.deleteCharAt(_keyBuffer.length() - 1);
                }

                evt.consume();
                break;

            case KeyEvent.VK_ENTER:
            case 13:
                print('\n');
                _keyBuffer.append('\n');
                _submit();
                break;

            case KeyEvent.VK_COPY:
                print("[copied]");
                break;

            default:
                char chr = evt.getKeyChar();

                // if then check to make sure it is displayable
                if (chr >= 32 && chr <= 126) {
                    _keyBuffer.append(chr);
                    _delCursor();
                    _text.append(chr);
                    _text.append(_cursor);

                    _showText();
                }
                break;
        }
    }

    @Override
    public void keyReleased(KeyEvent evt) {
    }

    @Override
    public void keyTyped(KeyEvent evt) {
    }

    /**
     * Print a character to the console
     * 
     * @param chr
     */
    public void print(char chr) {
        print(Character.toString(chr));
    }

    /**
     * Print any string to the console
     * 
     * @param s
     */
    public synchronized void print(String s) {
        _delCursor();
        _text.append(s);
        _text.append(_cursor);

        _showText();
    }

    /**
     * Print any string to the console followed by a line break
     * 
     * @param s
     */
    public void println(String s) {
        print(s + "\n");
    }

    /**
     * Wait until enter is hit and return the next line typed. The readLine function on this
     * follows the readLine function for java.io.BufferedReader.
     * 
     * @return the typed line
     */
    public synchronized String readLine() {
        String s = null;

        try {
            // Blocks until a thread calls notify() on this console, which only _submit() does when
            // Enter is pressed. Interruption is only logged, so on interrupt the partial buffer is
            // returned as if Enter had been hit.
            // A line entered before this call is taken at once, without waiting.
            while (_keyBuffer.indexOf("\n") < 0) {
                wait();
            }
        } catch (InterruptedException e) {
            System.out.println("TextConsole.readLine interrupted");
        }

        // The buffer holds the characters typed and not yet read, minus any backspaced ones, with a
        // newline for each Enter; the first line is taken off it, without its line terminator.
        int end = _keyBuffer.indexOf("\n");
        s = _keyBuffer.substring(0, end < 0 ? _keyBuffer.length() : end);
        _keyBuffer.delete(0, s.length() + 1);

        return s;
    }

    /**
     * Wake up a thread waiting in readLine
     */
    private synchronized void _submit() {
        // Runs on the event thread, so it takes this console's monitor before waking the reader. A
        // line entered with no thread waiting in readLine stays buffered for the next call.
        notify();
    }
}
