import jeff.textconsole.TextConsole;

/**
 * Opens a console, greets the person by name, then echoes each line typed until "quit".
 */
public class Echo {

    /**
     * Returning from main would leave the visible window's event thread running, so quitting exits
     * explicitly.
     */
    public static void main(String[] args) {
        TextConsole console = TextConsole.create();
        console.println("What is your name?");
        console.println("Hello, " + console.readLine() + "!");

        while (true) {
            console.print("> ");
            String line = console.readLine();
            if (line.equals("quit")) {
                System.exit(0);
            }
            console.println(line);
        }
    }
}
