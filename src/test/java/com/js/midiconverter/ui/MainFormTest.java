/*
 * Starts the real application through MainForm.main, finds its window, then clicks buttons and
 * reads the table, list and dialogs as a user would. Swing state is read on the event thread.
 * waitFor polls until a window or value appears, because clicks are queued rather than run at
 * once. The shared song is a format 1 file with a tempo track, a track of three notes, and a
 * key-signature track with one more note. Each test ends by disposing every window.
 */
package com.js.midiconverter.ui;

import static com.js.midiconverter.midi.TestMidi.meta;
import static com.js.midiconverter.midi.TestMidi.note;
import static com.js.midiconverter.midi.TestMidi.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.apple.eawt.AppEvent;
import com.js.midiconverter.base.ApplicationSettings;
import com.js.midiconverter.base.Constants;
import com.js.midiconverter.midi.ConvertOptions;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.sound.midi.MidiEvent;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the window that main opens, as a user would, on MIDI files that the tests write.
 */
class MainFormTest
{
    @TempDir
    Path dir;

    private MainForm form;
    private File song;

    @BeforeEach
    void start() throws Exception
    {
        // Track two holds keys 61 and 60 at tick 0 and 62 at 2400; track three adds a key
        // signature and key 72.
        song = write(dir, "song.mid", 1, new MidiEvent[] { meta(Constants.MM_SET_TEMPO, 0, 7, 0xA1, 0x20) },
                new MidiEvent[] { note(61, 0), note(60, 0), note(62, 2400) },
                new MidiEvent[] { meta(Constants.MM_KEY_SIGNATURE, 0, 0, 0), note(72, 0) });
        // main returns after queuing the window's creation, so the test must wait for the window
        // to show.
        MainForm.main(new String[0]);
        form = waitFor(() ->
        {
            for (Frame frame : Frame.getFrames())
                if (frame instanceof MainForm && frame.isShowing())
                    return (MainForm) frame;
            return null;
        });
    }

    @AfterEach
    void stop() throws Exception
    {
        SwingUtilities.invokeAndWait(() ->
        {
            // Disposing every window, dialogs included, leaves none showing for the next test's
            // searches.
            for (Window window : Window.getWindows())
                window.dispose();
        });
    }

    /**
     * Runs the check on the event thread up to 100 times, 100 ms apart, about ten seconds in all,
     * and returns the first non-null result; a check that throws ends the wait with an exception.
     */
    private static <T> T waitFor(Callable<T> found) throws Exception
    {
        for (int i = 0; i < 100; i++)
        {
            AtomicReference<T> result = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() ->
            {
                try
                {
                    result.set(found.call());
                }
                catch (Exception e)
                {
                    throw new IllegalStateException(e);
                }
            });
            if (result.get() != null)
                return result.get();
            Thread.sleep(100);
        }
        throw new AssertionError("not shown");
    }

    /**
     * Depth-first search of the component tree, returning matches in the order met; a matching
     * container is searched inside as well.
     */
    private static <T extends Component> List<T> all(Container container, Class<T> type)
    {
        List<T> found = new ArrayList<>();
        for (Component component : container.getComponents())
        {
            if (type.isInstance(component))
                found.add(type.cast(component));
            if (component instanceof Container)
                found.addAll(all((Container) component, type));
        }
        return found;
    }

    /**
     * Uses invokeLater because a click that opens a modal dialog would block invokeAndWait until
     * the dialog closed; every button with the text is clicked.
     */
    private static void click(Container container, String text)
    {
        for (AbstractButton button : all(container, AbstractButton.class))
            if (text.equals(button.getText()))
                SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * Returns whichever dialog is showing, so a caller must let an earlier dialog close before
     * asking again.
     */
    private static JDialog dialog() throws Exception
    {
        return waitFor(() ->
        {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing())
                    return (JDialog) window;
            return null;
        });
    }

    private static String message(JDialog dialog)
    {
        // The first option pane inside the dialog holds the message.
        return String.valueOf(all(dialog, JOptionPane.class).get(0).getMessage());
    }

    private JTable table()
    {
        return all(form, JTable.class).get(0);
    }

    private List<Object> notes() throws Exception
    {
        List<Object> notes = new ArrayList<>();
        // Reading on the event thread sees every update queued before this call.
        SwingUtilities.invokeAndWait(() ->
        {
            ListModel<?> model = all(form, JList.class).get(0).getModel();
            for (int i = 0; i < model.getSize(); i++)
                notes.add(model.getElementAt(i));
        });
        return notes;
    }

    private void addAndSelect(File... files) throws Exception
    {
        SwingUtilities.invokeAndWait(() ->
        {
            // Selecting row 0 fires the selection listener that fills the note list.
            form.addFiles(List.of(files));
            table().setRowSelectionInterval(0, 0);
        });
    }

    @Test
    void startOpensAnEmptyFileTable()
    {
        JTable table = table();
        assertEquals(List.of("File", "Format", "Duration"),
                List.of(table.getColumnName(0), table.getColumnName(1), table.getColumnName(2)));
        assertEquals(0, table.getRowCount());
    }

    @Test
    void addFilesOpensInTheLastFolderAddsMidiFilesAndNamesTheOthers() throws Exception
    {
        // A fresh folder saved as the last folder, to check that the chooser opens there.
        Path lastFolder = Files.createDirectory(dir.resolve("last"));
        File notMidi = Files.writeString(dir.resolve("notes.txt"), "not MIDI").toFile();
        ApplicationSettings.getInstance().setLastOpenDirectory(lastFolder.toString());

        click(form, "Add files");
        JFileChooser chooser = all(dialog(), JFileChooser.class).get(0);
        assertEquals(lastFolder.toFile(), chooser.getCurrentDirectory());
        SwingUtilities.invokeAndWait(() ->
        {
            // Selecting files in dir moves the chooser's current directory there, which is why
            // dir, not last, is saved afterwards.
            chooser.setSelectedFiles(new File[] { notMidi, song });
            chooser.approveSelection();
        });
        // notes.txt comes first, so its error is shown before song is read; the song's row appears
        // only after OK.
        JDialog error = dialog();
        assertTrue(message(error).contains(notMidi.getPath()));
        click(error, "OK");

        JTable table = waitFor(() -> table().getRowCount() == 1 ? table() : null);
        // The row shows the path, format "1" and a duration of "00:02" for this song.
        assertEquals(List.of(song.getPath(), "1", "00:02"),
                List.of(table.getValueAt(0, 0), table.getValueAt(0, 1), table.getValueAt(0, 2)));
        assertEquals(dir.toString(), ApplicationSettings.getInstance().getLastOpenDirectory());
    }

    @Test
    void notesShowTheSelectedFilesNotesByNameAndOctave() throws Exception
    {
        addAndSelect(song);
        // The list is not sorted by pitch: C#3 comes before C3.
        assertEquals(List.of("C#3", "C3", "D3", "C4"), notes());
    }

    @Test
    void showAsTextAsksForASelectionThenShowsTheFileAsText() throws Exception
    {
        click(form, "Show as text");
        JDialog message = dialog();
        assertTrue(message(message).startsWith("Select a file"));
        click(message, "OK");
        // Waiting for the first message to close stops dialog() from returning it again.
        waitFor(() -> message.isShowing() ? null : true);

        addAndSelect(song);
        click(form, "Show as text");
        String text = all(dialog(), JTextArea.class).get(0).getText();
        // The text dump names the MThd header and the key-signature event.
        assertTrue(text.contains("MThd") && text.contains("KEY SIGNATURE"), text);
    }

    @Test
    void convertRewritesEveryFileAndShowsItDoneWithTheReReadNotes() throws Exception
    {
        addAndSelect(song);
        click(form, "Convert");
        // After Convert the file column ends with " (DONE)", which is what the test waits for.
        waitFor(() -> String.valueOf(table().getValueAt(0, 0)).endsWith(" (DONE)") ? true : null);
        // The re-read notes lose the C4 from the key-signature track.
        assertEquals(List.of("C#3", "C3", "D3"), notes());
    }

    @Test
    void optionsAndLastFolderAreKeptForTheNextStart() throws Exception
    {
        // Records the current options so each can be expected flipped, whatever was saved before.
        ConvertOptions options = ApplicationSettings.getInstance().getConvertOptions();
        boolean keepOriginalFile = options.getKeepOriginalFile();
        boolean ignoreChannelPrefix = options.getIgnoreChannelPrefix();
        boolean ignoreEmptyTracks = options.getIgnoreEmptyTracks();
        ApplicationSettings.getInstance().setLastOpenDirectory(dir.toString());

        click(form, "Options");
        JDialog dialog = dialog();
        for (String box : List.of("Keep original file", "Ignore channel prefix", "Ignore empty tracks"))
            click(dialog, box);
        click(dialog, "OK");
        waitFor(() -> dialog.isShowing() ? null : true);
        // Calling the listeners directly saves the settings without the frame's EXIT_ON_CLOSE,
        // which would end the test JVM.
        for (WindowListener listener : form.getWindowListeners())
            listener.windowClosing(new WindowEvent(form, WindowEvent.WINDOW_CLOSING));

        // init loads the settings again as a later start would; the flipped options and the folder
        // must both come back.
        ApplicationSettings next = ApplicationSettings.init();
        assertEquals(List.of(!keepOriginalFile, !ignoreChannelPrefix, !ignoreEmptyTracks),
                List.of(next.getConvertOptions().getKeepOriginalFile(), next.getConvertOptions().getIgnoreChannelPrefix(),
                        next.getConvertOptions().getIgnoreEmptyTracks()));
        assertEquals(dir.toString(), next.getLastOpenDirectory());
    }

    @Test
    void clearEmptiesTheTable() throws Exception
    {
        // The same file added twice gives two rows, so Clear has more than one row to remove.
        addAndSelect(song, song);
        click(form, "Clear");
        waitFor(() -> table().getRowCount() == 0 ? true : null);
        SwingUtilities.invokeAndWait(() -> assertEquals(-1, table().getSelectedRow()));
        assertEquals(Collections.emptyList(), notes());
    }

    @Test
    void appleOpenFilesEventAddsTheFiles() throws Exception
    {
        File other = write(dir, "other.mid", 0, new MidiEvent[] { note(60, 0) });
        // openFiles runs on the event thread and adds the event's files to the form, one row each.
        SwingUtilities.invokeAndWait(() -> new AppleHandler(form).openFiles(new AppEvent.OpenFilesEvent(List.of(song, other))));
        assertEquals(2, table().getRowCount());
    }
}
