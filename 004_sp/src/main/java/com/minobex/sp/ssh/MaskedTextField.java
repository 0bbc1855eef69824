/*
 * A Swing text field whose formatter uses the text itself as the value, and whose document filter
 * refuses typed or pasted text when any character fails a one-character regex, or when a
 * replacement would make the text longer than the limit. Each refusal beeps through invalidEdit.
 * It is also printed to the console and sent to DebugLogger, with the field's named ancestors and
 * the current stack. Only String values are accepted.
 */
package com.minobex.sp.ssh;

import java.awt.Container;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class MaskedTextField extends JFormattedTextField
{
	// The length argument is not used; this constructor always limits input to 8 characters
	public MaskedTextField(String pattern, int length)
    {
		super(new PatternFormatter(pattern, 8));
    }

	public MaskedTextField(String pattern)
	{
		super(new PatternFormatter(pattern, 0));
	}

	public MaskedTextField()
	{
		super(new PatternFormatter(".", 0));
	}

	@Override
	public void setValue(Object val)
	{
		// Any value that is not a String, null included, is refused with an unchecked exception
		// before the superclass sees it.
		if (!(val instanceof String))
		{
			throw new RuntimeException("value is not a String");
		}
		super.setValue(val);
	}

	private static final class PatternFormatter extends AbstractFormatter
	{
		private final LengthFilter filter;
		private String pattern;

		private PatternFormatter(String pattern, int length)
		{
			// The trailing "*" lets a lone character match the pattern, so "[0-9]" becomes
			// "[0-9]*", which also matches an empty string.
			if (pattern.endsWith("*"))
			{
				this.pattern = pattern;
			}
			else 
			{
				this.pattern = pattern + '*';
			}
			this.filter = new LengthFilter(length);
		}

		@Override
		protected final DocumentFilter getDocumentFilter()
		{
			return filter;
		}

		@Override
		public final Object stringToValue(String text)
		{
			return text;
		}

		@Override
		public final String valueToString(Object value) throws ParseException
		{
			return (value == null) ? null : value.toString();
		}

		private boolean isValid(String text)
		{
			boolean valid = true;
			for (int i = 0; i < text.length(); ++i) 
			{
				char c = text.charAt(i);
				// Each character is tested on its own, and String.matches must match that whole
				// one-character string. For "12a" with "[0-9]*", '1' and '2' pass and 'a' fails,
				// so the whole text is refused.
				if (!String.valueOf(c).matches(this.pattern))
				{
					valid = false;
					break;
				}
			}
			if (!valid)
			{
				reportInvalid(text);
				invalidEdit();
			}
			return valid;
		}

		public final class LengthFilter extends DocumentFilter
		{
			// 0 means no length limit
			private int maxLength;
			
			public LengthFilter(int maxLength)
			{
				this.maxLength = maxLength;
			}

			@Override
			public final void insertString(DocumentFilter.FilterBypass fp, int offs, String string, AttributeSet aset) throws BadLocationException 
			{
				// insertString checks only the characters; the length limit is applied in replace
				// alone.
				if (isValid(string))
				{
					super.insertString(fp, offs, string, aset);
				}
			}

			@Override
			public final void replace(DocumentFilter.FilterBypass fp, int offs, int length, String string, AttributeSet aset) throws BadLocationException 
			{
				if (maxLength == 0)
				{
					if (isValid(string))
					{
						super.replace(fp, offs, length, string, aset);
					}
					return;
				}

				// Example: in a 6-character document, replacing 2 selected characters with "abc"
				// gives 6 - 2 + 3 = 7, which is allowed when maxLength is 8.
				int newLength = fp.getDocument().getLength() - length + string.length();
				if (newLength <= maxLength)
				{
					if (isValid(string))
					{
						super.replace(fp, offs, length, string, aset);
					}
				}
				else
				{
					// Text that would be too long is refused without the pattern check.
					reportInvalid(string);
					invalidEdit();
				}
			}
		}

		final void reportInvalid(String string)
		{
			System.out.println("Beep-For: " + getFormattedTextField().getName() + "=" + string);
			Container cp = getFormattedTextField().getParent();
			StringBuilder sb = new StringBuilder();
			sb.append("Hierarchy: ");
			while (cp != null)
			{
				if (cp.getName() != null)
				{
					sb.append(cp.getName() + " - ");
				}
				cp = cp.getParent();
			}
			System.out.println(sb.toString());
			// severe logs at DebugLogger's trigger level, which pushes out any messages it has
			// buffered.
			DebugLogger.getInstance().severe("Beep-For:" + getFormattedTextField().getName() + "=" + string);
			DebugLogger.getInstance().warning(sb.toString());
			DebugLogger.getInstance().warning(DebugLogger.formatStackTrace(Thread.currentThread().getStackTrace()));
		}
	}
}
