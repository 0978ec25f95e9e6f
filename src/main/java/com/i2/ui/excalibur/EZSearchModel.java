package com.i2.ui.excalibur;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDContextSearchTypeENC;
import com.i2.explore.xdapi.XDDataTypeENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDTokenizeOptionENC;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The quick (EZ) search of one class: the search form, the words typed and the ways of matching
 * them that are tried in turn. A search option sets one text property of the form's helper form
 * (a context-searchable one, else any visible text property) to the words: for one word exact,
 * then starting with, then containing; for several words the phrase, then all words, then any
 * word. The first option whose query finds items wins.
 */
public class EZSearchModel extends ExcaliburComponentModel
{
	/** One way of matching the words: how, on which property, and for how many words. */
	public static class SearchOption
	{
		public final XDContextSearchTypeENC _nOption;
		public final XDTokenizeOptionENC _matchCond;
		/** 1 for a single word, 2 for several words. */
		public final int _cntWords;
		/** The unique identification string of the helper form property searched. */
		public final String _alias;

		public SearchOption(XDContextSearchTypeENC nOption, XDTokenizeOptionENC matchCond, int cntWords, String alias)
		{
			_nOption = nOption;
			_matchCond = matchCond;
			_cntWords = cntWords;
			_alias = alias;
		}
	}

	public static final int SINGLE_WORD = 1;
	public static final int MULT_WORD = 2;

	protected XDClass _xdClass = null;
	protected String _viewName = null;
	protected XDForm _xdForm = null;
	protected String _searchString = null;
	/** The words of the search string. */
	protected Vector _words = new Vector();
	protected Vector _contextSearchOptions = new Vector();
	protected SearchOption _currentOption = null;
	/** The helper form property the current option has set. */
	protected XDFormProperty _currentProperty = null;

	/**
	 * @param viewName the label of the search form, may be null until a form is set
	 */
	public EZSearchModel(XDConnection xdConn, String stateId, String page, XDClass xdClass, String viewName)
	{
		super(xdConn, stateId, page);
		_xdClass = xdClass;
		_viewName = viewName;
	}

	public XDClass getXDClass()
	{
		return _xdClass;
	}

	public String getViewName()
	{
		return _viewName;
	}

	public void setViewName(String viewName)
	{
		_viewName = viewName;
	}

	public XDForm getXDForm()
	{
		return _xdForm;
	}

	/**
	 * Uses the form for the search and works out the search options over its text properties.
	 */
	public void setSearchForm(XDForm xdForm) throws XDException
	{
		_xdForm = xdForm;
		_currentOption = null;
		_currentProperty = null;
		_contextSearchOptions = new Vector();
		if (xdForm == null)
			return;
		Vector aliases = getSearchedAliases(xdForm);
		XDContextSearchTypeENC[] singleWord = { XDContextSearchTypeENC.EXACT, XDContextSearchTypeENC.STARTS_WITH,
				XDContextSearchTypeENC.CONTAINS };
		for (int t = 0; t < singleWord.length; t++)
			for (int i = 0; i < aliases.size(); i++)
				_contextSearchOptions.addElement(new SearchOption(singleWord[t], XDTokenizeOptionENC.NONE, SINGLE_WORD,
						(String) aliases.elementAt(i)));
		XDTokenizeOptionENC[] severalWords = { XDTokenizeOptionENC.PHRASE, XDTokenizeOptionENC.ALL_WORDS,
				XDTokenizeOptionENC.ANY_WORD };
		for (int t = 0; t < severalWords.length; t++)
			for (int i = 0; i < aliases.size(); i++)
				_contextSearchOptions.addElement(new SearchOption(XDContextSearchTypeENC.CONTAINS, severalWords[t],
						MULT_WORD, (String) aliases.elementAt(i)));
	}

	/**
	 * @return the aliases of the visible text properties of the helper form that are
	 * context-searchable, else of all its visible text properties
	 */
	protected Vector getSearchedAliases(XDForm xdForm) throws XDException
	{
		XDForm helperForm = xdForm.getHelperXDForm();
		if (helperForm == null)
			helperForm = xdForm;
		XDFormProperty[] props = helperForm.getExpandedXDFormProperties(false);
		Vector contextSearchable = new Vector();
		Vector text = new Vector();
		for (int i = 0; props != null && i < props.length; i++)
		{
			XDProperty prop = (XDProperty) props[i];
			if (prop.isHidden() || prop.isHiddenFromDisplay() || prop.isPointer()
					|| prop.getDisplayType() != XDDataTypeENC.STRING)
				continue;
			text.addElement(props[i].getUniqueIdentificationString());
			if (prop.isContextSearchable())
				contextSearchable.addElement(props[i].getUniqueIdentificationString());
		}
		return contextSearchable.isEmpty() ? text : contextSearchable;
	}

	/**
	 * Forgets the words and the search option.
	 */
	public void clearSearchParams()
	{
		_words = new Vector();
		_currentOption = null;
		try
		{
			clearCurrentCriterion();
		}
		catch (XDException e)
		{
			// the property stays current, so the next search option clears it
		}
	}

	public String getSearchString()
	{
		return _searchString;
	}

	/**
	 * @param searchString the text shown in the search box; null for none
	 */
	public void setSearchString(String searchString)
	{
		_searchString = searchString;
	}

	/**
	 * Takes the words (separated by white space) to search for.
	 */
	public void setEZSearchCriteria(String searchValue)
	{
		_words = new Vector();
		if (searchValue == null)
			return;
		StringTokenizer tokens = new StringTokenizer(searchValue.trim());
		while (tokens.hasMoreTokens())
			_words.addElement(tokens.nextToken());
	}

	/**
	 * @return the search options (SearchOption) in the order they are tried
	 */
	public Vector getContextSearchOptions()
	{
		return _contextSearchOptions;
	}

	/**
	 * Sets the words as the criterion of the option's property, in place of the previous
	 * option's criterion.
	 */
	public void setContextSearchType(SearchOption option) throws XDException
	{
		clearCurrentCriterion();
		_currentOption = option;
		if (option == null || _xdForm == null || _words.isEmpty())
			return;
		XDForm helperForm = _xdForm.getHelperXDForm();
		if (helperForm == null)
			helperForm = _xdForm;
		XDFormProperty prop = helperForm.getXDFormPropertyByUniqueIdentificationString(option._alias);
		if (prop == null)
			return;
		prop.setStringValue(getCriterion(option));
		_currentProperty = prop;
	}

	/**
	 * A basic search: no criterion, so every item of the class is found.
	 */
	public void setContextSearchBASICType() throws XDException
	{
		clearCurrentCriterion();
		_currentOption = null;
	}

	protected void clearCurrentCriterion() throws XDException
	{
		if (_currentProperty != null)
			_currentProperty.clearValue();
		_currentProperty = null;
	}

	/**
	 * @return the search value for the words: | joins alternatives, &amp; joins terms that must all
	 * match, and * stands for any text
	 */
	protected String getCriterion(SearchOption option)
	{
		if (option._cntWords == SINGLE_WORD || _words.size() == 1)
		{
			String word = escape((String) _words.elementAt(0));
			if (option._nOption == XDContextSearchTypeENC.EXACT)
				return word;
			if (option._nOption == XDContextSearchTypeENC.STARTS_WITH)
				return word + "*";
			return "*" + word + "*";
		}
		StringBuffer value = new StringBuffer();
		if (option._matchCond == XDTokenizeOptionENC.PHRASE)
		{
			value.append('*');
			for (int i = 0; i < _words.size(); i++)
			{
				if (i > 0)
					value.append(' ');
				value.append(escape((String) _words.elementAt(i)));
			}
			value.append('*');
			return value.toString();
		}
		String separator = option._matchCond == XDTokenizeOptionENC.ANY_WORD ? "|" : "&";
		for (int i = 0; i < _words.size(); i++)
		{
			if (i > 0)
				value.append(separator);
			value.append('*').append(escape((String) _words.elementAt(i))).append('*');
		}
		return value.toString();
	}

	/**
	 * Keeps | and &amp; typed by the user as text.
	 */
	protected static String escape(String word)
	{
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < word.length(); i++)
		{
			char c = word.charAt(i);
			if (c == '|' || c == '&')
				out.append('\\');
			out.append(c);
		}
		return out.toString();
	}
}
