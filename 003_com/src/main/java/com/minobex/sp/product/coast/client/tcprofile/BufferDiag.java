/*
 * Edits ten buffer rows, each with a name, a size and an initial value. ShowDialog copies the
 * caller's BufferSettings, loads the copy into the widgets through updateDisplay, and passes the
 * source and the copy to BaseDiagT.ShowDialog. validate reads the widgets back row by row and
 * writes each accepted row into the settings object it is given. It stops at the first failing row
 * and returns that row's message; null means every row passed. nameFields, sizeFields and
 * valueFields are parallel arrays, so one index reaches the same row in each of them and in the
 * matching names, sizes and values arrays of BufferSettings.
 */
package com.minobex.sp.product.coast.client.tcprofile;

import com.minobex.sp.client.framework.ClientLog;
import com.minobex.sp.comm.xml.system.IdNamePair;
import com.minobex.sp.common.LongTextField;
import com.minobex.sp.common.RegExTextField;
import com.minobex.sp.product.coast.testcase.BaseDiagT;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BufferDiag extends BaseDiagT {

	/**
	 * Bounds every row loop and the arraycopy lengths in copyFrom. The widget arrays and the
	 * BufferSettings arrays are written out with exactly ten entries, so changing this value also
	 * means changing every one of those initializers and adding or removing widget fields.
	 */
	private static final int NUMBER_OF_BUFFERS = 10;

	private final JPanel jPanel1 = new JPanel();
	private final JTextField jTFBuffer1 = new JTextField();
	private final JTextField jTFBuffer2 = new JTextField();
	private final JTextField jTFBuffer3 = new JTextField();
	private final JTextField jTFBuffer4 = new JTextField();
	private final JLabel jLblPasteSize1 = new JLabel();
	private final LongTextField jTxtPasteSize1 = new LongTextField(4);
	private final LongTextField jTxtPasteSize2 = new LongTextField(4);
	private final LongTextField jTxtPasteSize3 = new LongTextField(4);
	private final LongTextField jTxtPasteSize4 = new LongTextField(4);
	private final JLabel jLblInitValue = new JLabel();
    private final LongTextField jTxtPasteSize5 = new LongTextField(4);
    private final LongTextField jTxtPasteSize6 = new LongTextField(4);
    private final LongTextField jTxtPasteSize7 = new LongTextField(4);
    private final LongTextField jTxtPasteSize8 = new LongTextField(4);
    private final LongTextField jTxtPasteSize9 = new LongTextField(4);
    private final LongTextField jTxtPasteSize10 = new LongTextField(4);
	private final JTextField jTFBuffer5 = new JTextField();
    private final JTextField jTFBuffer6 = new JTextField();
    private final JTextField jTFBuffer7 = new JTextField();
    private final JTextField jTFBuffer8 = new JTextField();
    private final JTextField jTFBuffer9 = new JTextField();
    private final JTextField jTFBuffer10 = new JTextField();
	private final JLabel jLabel1 = new JLabel();
	/**
	 * Name fields are built with the printable-ASCII class and 4095, but validate is stricter
	 * still: names may use only letters, digits and underscores, and may have at most 15
	 * characters.
	 */
	private final JTextField jTxtBuffer1 = new RegExTextField("[\\x20-\\x7E]",4095);
	private final JTextField jTxtBuffer2 = new RegExTextField("[\\x20-\\x7E]",4095);
	private final JTextField jTxtBuffer3 = new RegExTextField("[\\x20-\\x7E]",4095);
	private final JTextField jTxtBuffer4 = new RegExTextField("[\\x20-\\x7E]",4095);
	private final JTextField jTxtBuffer5 = new RegExTextField("[\\x20-\\x7E]", 4095);
	private final JTextField jTxtBuffer6 = new RegExTextField("[\\x20-\\x7E]", 4095);
	private final JTextField jTxtBuffer7 = new RegExTextField("[\\x20-\\x7E]", 4095);
	private final JTextField jTxtBuffer8 = new RegExTextField("[\\x20-\\x7E]", 4095);
	private final JTextField jTxtBuffer9 = new RegExTextField("[\\x20-\\x7E]", 4095);
	private final JTextField jTxtBuffer10 = new RegExTextField("[\\x20-\\x7E]", 4095);
	private final JLabel jLabel2 = new JLabel();
	private final JLabel jLabel3 = new JLabel();
	private final JLabel jLabel4 = new JLabel();
	private final JLabel jLabel5 = new JLabel();
    private final JLabel jLabel6 = new JLabel();
    private final JLabel jLabel7 = new JLabel();
    private final JLabel jLabel8 = new JLabel();
    private final JLabel jLabel9 = new JLabel();
    private final JLabel jLabel10 = new JLabel();
    private final JLabel jLabel11 = new JLabel();

    /**
     * Index i is row i+1 on screen. Row i sits at y = 30 + 25*i, so index 0 is at y=30 and index 9
     * at y=255, matching the bounds set in jbInit.
     */
    private final JTextField[] nameFields = {jTxtBuffer1, jTxtBuffer2, jTxtBuffer3, jTxtBuffer4, jTxtBuffer5, jTxtBuffer6, jTxtBuffer7, jTxtBuffer8, jTxtBuffer9, jTxtBuffer10};
    private final LongTextField[] sizeFields = {jTxtPasteSize1, jTxtPasteSize2, jTxtPasteSize3, jTxtPasteSize4, jTxtPasteSize5, jTxtPasteSize6, jTxtPasteSize7, jTxtPasteSize8, jTxtPasteSize9, jTxtPasteSize10};
    private final JTextField[] valueFields = {jTFBuffer1, jTFBuffer2, jTFBuffer3, jTFBuffer4, jTFBuffer5, jTFBuffer6, jTFBuffer7, jTFBuffer8, jTFBuffer9, jTFBuffer10};


    /**
     * Value model for the dialog. It starts with names Buffer_1 to Buffer_10, empty values and
     * zero sizes. This dialog compares and copies flag and label but never shows or edits them.
     */
    public static class BufferSettings extends DiagInfo
	{
	    final String[] names = {"Buffer_1", "Buffer_2", "Buffer_3", "Buffer_4", "Buffer_5","Buffer_6", "Buffer_7", "Buffer_8", "Buffer_9", "Buffer_10"};
		final String[] values = {"", "", "", "", "", "", "", "", "", ""};
		final int[] sizes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; 
		private boolean flag;
		private IdNamePair label = new IdNamePair(0, "");
		public BufferSettings() {}
		public BufferSettings(BufferSettings src) { copyFrom(src); }
		/**
		 * Two settings are equal only when all three arrays match element by element, flag
		 * matches, and label matches by both id and name.
		 */
		@Override
		public boolean equals(Object o)
		{
			if (o != null && o instanceof BufferSettings)
			{
				BufferSettings b = (BufferSettings)o;
				if (Arrays.equals(values, b.values) && Arrays.equals(sizes, b.sizes) && Arrays.equals(names, b.names) && flag == b.flag 
						&& label.getId() == b.label.getId()
						&& label.getName().equals(b.label.getName())) 
				{
					return true;
				}
			}
			return false;
		}
		/**
		 * Copies element by element into this object's own arrays, so the two objects never share
		 * an array and changes to a copy leave its source alone. Passing any DiagInfo that is not
		 * a BufferSettings throws ClassCastException at the cast.
		 */
		public void copyFrom(DiagInfo other)
		{
			BufferSettings diag = (BufferSettings)other;
		    System.arraycopy(diag.values, 0, values, 0, NUMBER_OF_BUFFERS);
		    System.arraycopy(diag.sizes, 0, sizes, 0, NUMBER_OF_BUFFERS);
		    System.arraycopy(diag.names, 0, names, 0, NUMBER_OF_BUFFERS);
		    flag = diag.flag;
		    label.setId(diag.label.getId());
            label.setName(diag.label.getName());
		}		
	}

	/**
	 * If jbInit or the tooltip loop throws, the exception is only printed. Construction then
	 * finishes with the dialog partly built.
	 */
	public BufferDiag()
	{
		try
		{
			jbInit();
			for (JTextField field : valueFields)
			{
				// Only the value fields get this tooltip. The size fields get their range tooltip
				// inside jbInit.
				field.setToolTipText("Initial paste buffer value. 0 to 4095 characters, supports legacy auto-increment format #(<decimal>) or 0x#(<hex>) per-UE");
			}
			setHelp("help/params/data/parmdmf.htm#Sequencing_Tab");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Lays the widgets out in a grid of absolute positions. The header row is at y=5 and the data
	 * rows start at y=30, 25 pixels apart. The columns are the row number at x=5, name at x=30,
	 * size at x=120 and initial value at x=177, all on a 460x330 panel.
	 */
	private void jbInit()
	{
		jTFBuffer1.setBounds(177, 30, 250, 20);
		jTFBuffer1.setFont(new java.awt.Font("Dialog", 0, 12));
		jTFBuffer2.setBounds(177, 55, 250, 20);
		jTFBuffer2.setFont(new java.awt.Font("Dialog", 0, 12));
		jTFBuffer3.setBounds(177, 80, 250, 20);
		jTFBuffer3.setFont(new java.awt.Font("Dialog", 0, 12));
		jTFBuffer4.setBounds(177, 105, 250, 20);
		jTFBuffer4.setFont(new java.awt.Font("Dialog", 0, 12));
		jPanel1.setMinimumSize(new Dimension(460, 330));
		jPanel1.setPreferredSize(new Dimension(460, 330));

		jLblPasteSize1.setBounds(120, 5, 47, 20);
		jLblPasteSize1.setFont(new java.awt.Font("Dialog", 0, 12));
		jLblPasteSize1.setText("Size");
		jTxtPasteSize1.setBounds(120, 30, 50, 20);
		jTxtPasteSize1.setFont(new java.awt.Font("Dialog", 0, 12));
		jTxtPasteSize1.setToolTipText("0 <= value <= 4095");

		jTxtPasteSize2.setBounds(120, 55, 50, 20);
		jTxtPasteSize2.setFont(new java.awt.Font("Dialog", 0, 12));
		jTxtPasteSize2.setToolTipText("0 <= value <= 4095");

		jTxtPasteSize3.setBounds(120, 80, 50, 20);
		jTxtPasteSize3.setFont(new java.awt.Font("Dialog", 0, 12));
		jTxtPasteSize3.setToolTipText("0 <= value <= 4095");
		jTxtPasteSize4.setBounds(120, 105, 50, 20);
    jTxtPasteSize4.setFont(new java.awt.Font("Dialog", 0, 12));
    jTxtPasteSize4.setToolTipText("0 <= value <= 4095");

		jLblInitValue.setBounds(177, 5, 94, 20);
		jLblInitValue.setFont(new java.awt.Font("Dialog", 0, 12));
		jLblInitValue.setText("Initial Value");

    jTxtPasteSize5.setBounds(120, 130, 50, 20);
    jTxtPasteSize5.setFont(new java.awt.Font("Dialog", 0, 12));
    jTxtPasteSize5.setToolTipText("0 <= value <= 4095");
    jTxtPasteSize6.setBounds(120, 155, 50, 20);
    jTxtPasteSize6.setFont(new java.awt.Font("Dialog", 0, 12));
    jTxtPasteSize6.setToolTipText("0 <= value <= 4095");
    jTxtPasteSize7.setBounds(120, 180, 50, 20);
    jTxtPasteSize7.setFont(new java.awt.Font("Dialog", 0, 12));
    jTxtPasteSize7.setToolTipText("0 <= value <= 4095");
    jTxtPasteSize8.setBounds(120, 205, 50, 20);
    jTxtPasteSize8.setFont(new java.awt.Font("Dialog", 0, 12));
    jTxtPasteSize8.setToolTipText("0 <= value <= 4095");
    jTxtPasteSize9.setBounds(120, 230, 50, 20);
    jTxtPasteSize9.setFont(new java.awt.Font("Dialog", 0, 12));
    jTxtPasteSize9.setToolTipText("0 <= value <= 4095");
    jTxtPasteSize10.setBounds(120, 255, 50, 20);
    jTxtPasteSize10.setFont(new java.awt.Font("Dialog", 0, 12));
    jTxtPasteSize10.setToolTipText("0 <= value <= 4095");

    jTFBuffer5.setBounds(177, 130, 250, 20);
		jTFBuffer5.setFont(new java.awt.Font("Dialog", 0, 12));
    jTFBuffer6.setBounds(177, 155, 250, 20);
    jTFBuffer6.setFont(new java.awt.Font("Dialog", 0, 12));
    jTFBuffer7.setBounds(177, 180, 250, 20);
    jTFBuffer7.setFont(new java.awt.Font("Dialog", 0, 12));
    jTFBuffer8.setBounds(177, 205, 250, 20);
    jTFBuffer8.setFont(new java.awt.Font("Dialog", 0, 12));
    jTFBuffer9.setBounds(177, 230, 250, 20);
    jTFBuffer9.setFont(new java.awt.Font("Dialog", 0, 12));
    jTFBuffer10.setBounds(177, 255, 250, 20);
    jTFBuffer10.setFont(new java.awt.Font("Dialog", 0, 12));

    this.setMinimumSize(new Dimension(470, 340));
		this.setPreferredSize(new Dimension(470, 340));
		jLabel1.setBounds(30, 5, 63, 20);
		jLabel1.setFont(new java.awt.Font("Dialog", 0, 12));
		jLabel1.setText("Name");
		jTxtBuffer2.setBounds(30, 55, 85, 20);
		jTxtBuffer2.setFont(new java.awt.Font("Dialog", 0, 12));
    jTxtBuffer3.setBounds(30, 80, 85, 20);
    jTxtBuffer3.setFont(new java.awt.Font("Dialog", 0, 12));
    jTxtBuffer5.setBounds(30, 130, 85, 20);
    jTxtBuffer5.setFont(new java.awt.Font("Dialog", 0, 12));
    jTxtBuffer7.setBounds(30, 180, 85, 20);
    jTxtBuffer7.setFont(new java.awt.Font("Dialog", 0, 12));
    jTxtBuffer9.setBounds(30, 230, 85, 20);
    jTxtBuffer9.setFont(new java.awt.Font("Dialog", 0, 12));
    jTxtBuffer10.setBounds(30, 255, 85, 20);
    jTxtBuffer10.setFont(new java.awt.Font("Dialog", 0, 12));
    jTxtBuffer8.setBounds(30, 205, 85, 20);
    jTxtBuffer8.setFont(new java.awt.Font("Dialog", 0, 12));
    jTxtBuffer6.setBounds(30, 155, 85, 20);
    jTxtBuffer6.setFont(new java.awt.Font("Dialog", 0, 12));
    jTxtBuffer4.setBounds(30, 105, 85, 20);
    jTxtBuffer4.setFont(new java.awt.Font("Dialog", 0, 12));
    jTxtBuffer1.setBounds(30, 30, 85, 20);
		jTxtBuffer1.setFont(new java.awt.Font("Dialog", 0, 12));
		jLabel2.setBounds(5, 30, 23, 16);
		jLabel2.setFont(new java.awt.Font("Dialog", 0, 12));
		jLabel2.setText("1");
		jLabel3.setBounds(5, 55, 23, 16);
		jLabel3.setFont(new java.awt.Font("Dialog", 0, 12));
		jLabel3.setText("2");
		jLabel4.setBounds(5, 80, 23, 16);
		jLabel4.setFont(new java.awt.Font("Dialog", 0, 12));
		jLabel4.setText("3");
		jLabel5.setBounds(5, 105, 23, 16);
		jLabel5.setFont(new java.awt.Font("Dialog", 0, 12));
		jLabel5.setText("4");
    jLabel6.setBounds(5, 130, 23, 16);
    jLabel6.setFont(new java.awt.Font("Dialog", 0, 12));
    jLabel6.setText("5");
    jLabel7.setBounds(5, 155, 23, 16);
    jLabel7.setFont(new java.awt.Font("Dialog", 0, 12));
    jLabel7.setText("6");
    jLabel8.setBounds(5, 180, 23, 16);
    jLabel8.setFont(new java.awt.Font("Dialog", 0, 12));
    jLabel8.setText("7");
    jLabel9.setBounds(5, 205, 23, 16);
    jLabel9.setFont(new java.awt.Font("Dialog", 0, 12));
    jLabel9.setText("8");
    jLabel10.setBounds(5, 230, 23, 16);
    jLabel10.setFont(new java.awt.Font("Dialog", 0, 12));
    jLabel10.setText("9");
    jLabel11.setBounds(5, 255, 23, 16);
    jLabel11.setFont(new java.awt.Font("Dialog", 0, 12));
    jLabel11.setText("10");
    this.add(jPanel1);
		// The null layout is what makes the setBounds calls above take effect. Under a layout
		// manager those positions would be replaced.
		jPanel1.setLayout(null);
		jPanel1.add(jLabel2);
		jPanel1.add(jLabel3);
		jPanel1.add(jLabel4);
		jPanel1.add(jLabel5);
    jPanel1.add(jLabel6);
    jPanel1.add(jLabel7);
    jPanel1.add(jLabel8);
    jPanel1.add(jLabel9);
    jPanel1.add(jLabel10);
    jPanel1.add(jLabel11);
		jPanel1.add(jLabel1);
		jPanel1.add(jLblInitValue);
		jPanel1.add(jTFBuffer1);
		jPanel1.add(jTFBuffer2);
		jPanel1.add(jTFBuffer3);
		jPanel1.add(jTFBuffer4);
    jPanel1.add(jTFBuffer5);
    jPanel1.add(jTFBuffer6);
    jPanel1.add(jTFBuffer7);
    jPanel1.add(jTFBuffer8);
    jPanel1.add(jTFBuffer9);
    jPanel1.add(jTFBuffer10);
		jPanel1.add(jLblPasteSize1);
    jPanel1.add(jTxtPasteSize10);
    jPanel1.add(jTxtPasteSize9);
    jPanel1.add(jTxtPasteSize8);
    jPanel1.add(jTxtPasteSize7);
    jPanel1.add(jTxtPasteSize6);
    jPanel1.add(jTxtPasteSize5);
		jPanel1.add(jTxtPasteSize4);
		jPanel1.add(jTxtPasteSize3);
		jPanel1.add(jTxtPasteSize2);
		jPanel1.add(jTxtPasteSize1);
		jPanel1.add(jTxtBuffer1);
		jPanel1.add(jTxtBuffer2);
		jPanel1.add(jTxtBuffer3);
		jPanel1.add(jTxtBuffer4);
    jPanel1.add(jTxtBuffer5);
    jPanel1.add(jTxtBuffer6);
    jPanel1.add(jTxtBuffer7);
    jPanel1.add(jTxtBuffer8);
    jPanel1.add(jTxtBuffer9);
    jPanel1.add(jTxtBuffer10);
	}

	/**
	 * The widgets show a copy, not the source itself, so typing in the dialog never changes the
	 * caller's object directly. validate writes into the object it is handed, not into the
	 * widgets.
	 */
	public static void ShowDialog(BufferSettings source, Component parent)
	{
		BufferDiag diag = new BufferDiag();
		BufferSettings settings = new BufferSettings(source);
		diag.updateDisplay(settings);
		BaseDiagT.ShowDialog(diag, source, 0, settings, "Buffer Fields", parent);
	}

	/**
	 * With null the widgets keep whatever they already show. Each int size is widened to long
	 * because LongTextField takes a Long.
	 */
	public void updateDisplay(BufferSettings widgetsToSettings)
	{
		if (widgetsToSettings != null)
		{
			for (int i = 0; i < NUMBER_OF_BUFFERS; i++)
			{
		        // load the current values
				nameFields[i].setText(widgetsToSettings.names[i]);
				sizeFields[i].setValue((long) widgetsToSettings.sizes[i]);
				valueFields[i].setText(widgetsToSettings.values[i]);
			}
		}
	}

	// Form validator
	public String validate(DiagInfo returnCopyOfSettings)
	{
		// Overrides the base-class signature and narrows to BufferSettings. Any other DiagInfo
		// type throws ClassCastException.
		return validate((BufferSettings) returnCopyOfSettings);
	}


	/**
	 * For each row, in order, validate checks: name length 1 to 15, name characters, a size
	 * between 0 and 4095, no initial value with size 0, the value's characters and length, size
	 * not below the value's length, then a unique name. Rows before a failing row have already
	 * been written into returnCopyOfSettings when the error returns.
	 */
	public String validate(BufferSettings returnCopyOfSettings)
	{
		String[] tmp = new String[NUMBER_OF_BUFFERS];
		for (int i = 0; i < NUMBER_OF_BUFFERS; i++)
		{
			String name = nameFields[i].getText();
	        // An empty name or one longer than 15 characters fails here. Focus moves to that row's
	        // name field.
	        if (name.length() > 0 && name.length() <= 15)
			{
	            if (!name.matches("[a-zA-Z0-9_]*"))
                {
                    return "Buffer names must consist of ascii letters, numbers and underscores only";
                }
	        	String value = valueFields[i].getText();
                Long size;
                // A null from getLong, or a size outside 0 to 4095, takes the else branch below.
                // That branch moves focus to the size field.
                if ((size = sizeFields[i].getLong()) != null && size.intValue() >= 0 && size.intValue() <= 4095)
	            {
                  // A size of 0 is valid only with an empty initial value. For example, size 0
                  // with value "" passes, but size 0 with "a" fails.
                  if (size.intValue() == 0 && !"".equals(value))
                  {
                      return "Buffer " + (i + 1) + " cannot have a 0 Size and Initial Value";
                  }
                  if (value.length() > 0)
                  {
                      // The class allows only characters from space through tilde. The 4095 cap
                      // matches the largest size allowed above.
                      if (!value.matches("[\\x20-\\x7E]*") || value.length() > 4095)
                      {
                          return "Buffer values must be 0 to 4095 ascii characters";
                      }
                      int origLength = value.length();
                      try
                      {
                          // Don't count the "#(" and ")" of an auto-increment function toward the length
                          if (value.contains("#(") && value.substring(value.indexOf("#(")).contains(")"))
                          {
                              // Three is the length of "#(" plus ")". For example, "ab#(3)" has
                              // length 6, which counts as 3, so a size of 3 or more passes and a
                              // size of 2 fails. Only one pair is subtracted, however many
                              // auto-increment forms the value holds.
                              origLength -= 3;
                          }
                      }
                      catch (Exception e)
                      {
                          // If this path runs, origLength keeps the full string length for the
                          // comparison below.
                          ClientLog.log("BD.buffer-value may have increment");
                      }
                      
                      if(size.intValue() < origLength)
                      {
                          return "Buffer " + (i + 1) + " cannot have a Size smaller than the Initial Value";
                      }
                  }
	              // The first row has nothing earlier to clash with, so its name goes straight
	              // into tmp and its fields are stored.
	              if (i == 0)
	              {
	                  tmp[i] = nameFields[i].getText(); // buffer name must be unique
	            	  returnCopyOfSettings.names[i] = nameFields[i].getText();
	            	  returnCopyOfSettings.values[i] = valueFields[i].getText();
	            	  returnCopyOfSettings.sizes[i] = sizeFields[i].getLong().intValue();
	              }
	              else
	              {
	                  // tmp holds the names of rows 0 to i-1. Its unfilled slots are still null,
	                  // and checkDuplicates skips those.
	                  if (!checkDuplicates(tmp, nameFields[i].getText()))
	            	  {
	                      return "Names cannot be equal (case ignored)";
	            	  }
	                  returnCopyOfSettings.names[i] = nameFields[i].getText();
		        	  // The name is recorded only after it passes the duplicate check, so each
		        	  // later row is compared against every accepted name.
		        	  tmp[i] = returnCopyOfSettings.names[i];
		        	  returnCopyOfSettings.values[i] = valueFields[i].getText();
		        	  returnCopyOfSettings.sizes[i] = sizeFields[i].getLong().intValue();
	              }
	            }
	            else
	            {
	                // Reached only when the name was valid but the size was missing or out of
	                // range.
	                sizeFields[i].requestFocus();
	                return "Paste Size " + (i + 1) + " must be between 0 and 4095";
	            }
			}
	        else
			{
	            nameFields[i].requestFocus();
	            return "Name for buffer " + (i + 1) + " must have between 1 and 15 characters.";
			}
		}

		// By this point all ten rows have been written into returnCopyOfSettings.
		return null;
	}

	/**
	 * Returns true when name matches none of the non-null entries and false as soon as one matches
	 * ignoring case. For example, with {"Buf", null, ...}, checking "BUF" returns false, while
	 * checking "Buf2" returns true.
	 */
	public boolean checkDuplicates (String[] names, String name)
	{
		for (int j = 0; j < names.length; j++)
		{
			if (names[j] != null)
	        {
	          if (name.compareToIgnoreCase(names[j]) == 0)
	                return false;
	        }
		}
		return true;
	}
}
