package BrisaRio.gui;

import java.awt.EventQueue;

/* This class is responsible to print in textLabel on the GUI and display in text
 * or progress bar.
 */

public class TextFieldEditor {
    int textFieldNumber;
    String data_string;
    BrisaRio_2 view;
    int count;

    /**
     * Later updates are always posted to the view passed in here.
     */
    public TextFieldEditor(BrisaRio_2 view) {
        this.view = view;
    }

    // Posts a runnable to the Event Thread that updates the given text field
    public void print(int textFieldNumber, String data_string)
    {
        this.textFieldNumber = textFieldNumber;
        this.data_string = data_string;

        // The runnable captures the parameters, not the fields, so a later call cannot change an
        // update that is already queued.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                view.updateGUI(textFieldNumber, data_string);
            }
        });
    }

    /* Function to update progressBar */
    public void disp(int count)
    {
        this.count = count;
        /* Hand a runnable to the event thread */
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                view.disp(count);
            }
        });
    }

    public void dispplayFileChooser()
    {
        /* Hand a runnable to the event thread */
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                view.dispplayFileChooser();
            }
        });
    }
}
