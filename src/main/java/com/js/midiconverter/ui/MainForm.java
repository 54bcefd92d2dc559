/*
 * Builds the converter's single window and routes each button to a handler that works on the rows
 * of a MidiFileTableModel. Files enter through the chooser or through addFiles, which AppleHandler
 * also calls. The selected row drives both the note list and the text view. Convert and the
 * options dialog share the ConvertOptions held by ApplicationSettings, and closing the window
 * saves those settings. main must initialise the settings before the window is built on the Swing
 * event thread.
 */
package com.js.midiconverter.ui;

import com.js.midiconverter.base.ApplicationSettings;
import com.js.midiconverter.midi.ConvertOptions;
import com.js.midiconverter.midi.MidiFile;
import com.js.midiconverter.midi.MidiNote;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * Main window: the table of added MIDI files, the selected file's notes beside it, and buttons for
 * adding, showing as text, converting, options and clearing.
 */
public class MainForm extends JFrame
{
    /**
     * Owns the list of MidiFile rows; the table and every handler read files from it by row index.
     */
    private MidiFileTableModel tableModel = new MidiFileTableModel();
    private JTable table = new JTable(tableModel);
    /**
     * Refilled by showNotes on each selection change, with one name-plus-octave string per note,
     * for example "C#3".
     */
    private DefaultListModel<String> noteListModel = new DefaultListModel<>();

    public MainForm()
    {
        super("MIDI Converter");

        JPanel buttons = new JPanel();
        addButton(buttons, "Add files", this::chooseFiles);
        addButton(buttons, "Show as text", this::showAsText);
        addButton(buttons, "Convert", this::convertFiles);
        addButton(buttons, "Options", this::showOptions);
        addButton(buttons, "Clear", tableModel::clearList);

        // Single selection makes getSelectedRow name the one file that showNotes and showAsText
        // work on.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Fires on every selection change, including a change to no row, so deselecting empties
        // the note list.
        table.getSelectionModel().addListSelectionListener(e -> showNotes());

        add(buttons, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(new JScrollPane(new JList<>(noteListModel)), BorderLayout.EAST);

        // Closing saves the last folder and the options, so they are back at the next start.
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // Swing calls window listeners before it applies EXIT_ON_CLOSE, so the settings are saved
        // before the program exits.
        addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                ApplicationSettings.getInstance().saveSettings();
            }
        });
        pack();
        // Centres the packed window on the screen.
        setLocationRelativeTo(null);
    }

    private void addButton(JPanel panel, String text, Runnable action)
    {
        JButton button = new JButton(text);
        // Each button runs its action on the event thread, so the handlers may touch Swing state
        // directly.
        button.addActionListener(e -> action.run());
        panel.add(button);
    }

    private void chooseFiles()
    {
        ApplicationSettings settings = ApplicationSettings.getInstance();
        // Starts in the folder saved at the last approval, which the settings carry across runs.
        JFileChooser chooser = new JFileChooser(settings.getLastOpenDirectory());
        chooser.setMultiSelectionEnabled(true);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            // Stores the folder the chooser ended in, and only on approval; Cancel leaves the
            // setting as it was.
            settings.setLastOpenDirectory(chooser.getCurrentDirectory().getPath());
            addFiles(Arrays.asList(chooser.getSelectedFiles()));
        }
    }

    /**
     * Reads each file into a row; a file that cannot be read gives an error and is left out.
     */
    public void addFiles(List<File> files)
    {
        // Files are handled one at a time and independently, so a failing file does not stop the
        // rest.
        for (File file : files)
        {
            MidiFile midiFile = new MidiFile(file.getPath());
            try
            {
                // When readInfo returns false the file is dropped with no message; only a thrown
                // exception is reported.
                if (midiFile.readInfo())
                    tableModel.addMidiFile(midiFile);
            }
            catch (Exception e)
            {
                // The error dialog is modal, so the loop waits for it to close before reading the
                // next file.
                showError(file.getPath(), e);
            }
        }
    }

    private void showNotes()
    {
        // The list is cleared first, so with no selection (row -1) it stays empty.
        noteListModel.clear();
        int row = table.getSelectedRow();
        if (row < 0)
            return;
        // Notes come from the MidiFile at the selected row, as it was last read or converted.
        for (MidiNote note : tableModel.getMidiFile(row).getNoteList())
            noteListModel.addElement(note.getNoteName() + note.getOctave());
    }

    private void showAsText()
    {
        int row = table.getSelectedRow();
        if (row < 0)
        {
            JOptionPane.showMessageDialog(this, "Select a file first.");
            return;
        }
        MidiFile midiFile = tableModel.getMidiFile(row);
        // getAsText runs inside the try, so a file that fails to render gives an error instead of
        // a dialog.
        try
        {
            // The dialog is modeless, so several files can be shown at once.
            JDialog dialog = new JDialog(this, midiFile.getFileName());
            dialog.add(new JScrollPane(new JTextArea(midiFile.getAsText(), 30, 80)));
            dialog.pack();
            dialog.setLocationRelativeTo(this);
            dialog.setVisible(true);
        }
        catch (Exception e)
        {
            showError(midiFile.getFileName(), e);
        }
    }

    private void convertFiles()
    {
        // The options are read on every click, so changes made in Options since the last run
        // apply.
        ConvertOptions options = ApplicationSettings.getInstance().getConvertOptions();
        // A failure is reported and the loop goes on with the next file.
        for (MidiFile midiFile : tableModel.getMidiFiles())
        {
            try
            {
                midiFile.convert(options);
            }
            catch (Exception e)
            {
                showError(midiFile.getFileName(), e);
            }
        }
        // Guarded because an empty table would give the range 0 to -1; otherwise every row is
        // repainted with its updated values.
        if (tableModel.getRowCount() > 0)
            tableModel.fireTableRowsUpdated(0, tableModel.getRowCount() - 1);
        // Refreshes the note list, since conversion can change the selected file's notes.
        showNotes();
    }

    /**
     * Edits the live converter options; they are written back only on OK.
     */
    public void showOptions()
    {
        // Each box starts from the current value; Cancel or closing the dialog changes nothing.
        ConvertOptions options = ApplicationSettings.getInstance().getConvertOptions();
        JCheckBox keepOriginalFile = new JCheckBox("Keep original file", options.getKeepOriginalFile());
        JCheckBox ignoreChannelPrefix = new JCheckBox("Ignore channel prefix", options.getIgnoreChannelPrefix());
        JCheckBox ignoreEmptyTracks = new JCheckBox("Ignore empty tracks", options.getIgnoreEmptyTracks());
        Object[] boxes = { keepOriginalFile, ignoreChannelPrefix, ignoreEmptyTracks };
        if (JOptionPane.showConfirmDialog(this, boxes, "Options", JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
        {
            options.setKeepOriginalFile(keepOriginalFile.isSelected());
            options.setIgnoreChannelPrefix(ignoreChannelPrefix.isSelected());
            options.setIgnoreEmptyTracks(ignoreEmptyTracks.isSelected());
        }
    }

    private void showError(String fileName, Exception e)
    {
        // Shows the file with the exception's message in a modal error dialog.
        JOptionPane.showMessageDialog(this, fileName + ": " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }

    public static void main(String[] args)
    {
        // Settings are loaded before any window exists, since the chooser and the options dialog
        // read them.
        ApplicationSettings.init();
        SwingUtilities.invokeLater(() ->
        {
            MainForm form = new MainForm();
            // AppleHandler gets the form before it shows; its openFiles adds files to this window.
            new AppleHandler(form);
            form.setVisible(true);
        });
    }
}
