package com.i2.explore.jaguar.xdapiimp;

import com.i2.explore.xdapi.XDCommandInfo;
import com.i2.explore.xdapi.XDOperationInfo;

/** What an organizer item runs: the form it edits or searches with, and its command lines. */
public class XDOperationInfoImp implements XDOperationInfo
{
	private final String _editFormName;
	private final String _windowsCommand;
	private final String _unixCommand;

	XDOperationInfoImp(String editFormName, String windowsCommand, String unixCommand)
	{
		_editFormName = editFormName;
		_windowsCommand = windowsCommand;
		_unixCommand = unixCommand;
	}

	public String getEditFormName()
	{
		return _editFormName;
	}

	/** The command line on Windows, or null if the item runs none. */
	public XDCommandInfo getWindowsXDCommandInfo()
	{
		return _windowsCommand == null ? null : new CommandInfo(_windowsCommand);
	}

	/** The command line on Unix, or null if the item runs none. */
	public XDCommandInfo getUnixXDCommandInfo()
	{
		return _unixCommand == null ? null : new CommandInfo(_unixCommand);
	}

	/** A command line. */
	static final class CommandInfo implements XDCommandInfo
	{
		private final String _line;

		CommandInfo(String line)
		{
			_line = line;
		}

		public String getCommandLine()
		{
			return _line;
		}
	}
}
