/*
 * Backs a Swing table with one row per MidiFile, kept in insertion order. Each row has three
 * read-only string columns: the file name, with " (DONE)" appended once the file is converted,
 * then the format and the duration. addMidiFile and clearList change the list and fire the
 * matching table events so attached views refresh. getMidiFiles returns the live list, so changes
 * made through it fire no events.
 */
package com.js.midiconverter.ui;

import com.js.midiconverter.midi.MidiFile;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.table.AbstractTableModel;

public class MidiFileTableModel extends AbstractTableModel
{
    private String[] columnNames = { "File", "Format", "Duration" };
    private ArrayList<MidiFile> midiFiles = new ArrayList<>();

    @Override
    public int getRowCount()
    {
        return midiFiles.size();
    }

    @Override
    public int getColumnCount()
    {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    @Override
    public Class getColumnClass(int column)
    {
        // The default label shares the cases' branch, so every column index, including one out of
        // range, reports String.
        switch (column)
        {
            default:
            case 0:
            case 1:
            case 2:
                return String.class;
        }
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
        switch (column)
        {
            default:
            case 0:
            case 1:
            case 2:
                return false;
        }
    }

    @Override
    public Object getValueAt(int row, int column)
    {
        // The row is looked up before the column is checked, so an invalid row throws
        // IndexOutOfBoundsException even when the column is invalid too.
        MidiFile midiFile = getMidiFile(row);

        switch (column)
        {
            default:
                return null;
            case 0:
                if (midiFile.getConverted())
                    return midiFile.getFileName() + " (DONE)";
                else
                    return midiFile.getFileName();
            case 1:
                return String.valueOf(midiFile.getFormat());
            case 2:
            {
                // Each conversion truncates. For example, 125,500,000 µs becomes 125,500 ms, which
                // gives 2 minutes and 5 seconds and the text "02:05".
                long milliseconds = TimeUnit.MILLISECONDS.convert(midiFile.getLengthMicroseconds(), TimeUnit.MICROSECONDS);
                long minutes = milliseconds / 1000 / 60;
                long seconds = (milliseconds / 1000) % 60;
                // Minutes are not wrapped at 60, so a 61-minute piece shows as "61:00".
                return String.format("%02d:%02d", minutes, seconds);

            }
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
        // Cells are never editable, so the value is dropped and the call only tells listeners to
        // repaint the cell.
        fireTableCellUpdated(row, column);
    }

    public void clearList()
    {
        this.midiFiles.clear();
        fireTableDataChanged();
    }

    public MidiFile getMidiFile(int row)
    {
        return midiFiles.get(row);
    }

    public void addMidiFile(MidiFile midiFile)
    {
        this.midiFiles.add(midiFile);
        // After the append the new row is the last index, so a list that now holds 3 files reports
        // row 2 as inserted.
        int insertedRow = getRowCount() - 1;
        fireTableRowsInserted(insertedRow, insertedRow);
    }

    public ArrayList<MidiFile> getMidiFiles()
    {
        return midiFiles;
    }
}
