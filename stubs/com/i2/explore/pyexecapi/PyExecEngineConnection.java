/*
 * Stand-in for the script engine client com.i2.explore.pyexecapi (not served by any registry).
 * The original sent a Python script and its variables to a script server; this stand-in runs, in
 * the calling process, the small part of Python that the alert code generates: assignment
 * statements (one a line, or separated by ';') whose expressions are string literals, numbers,
 * variable names, str(...), parentheses and '+' (string joining or number adding). The value of
 * the variable retValue is the result.
 */
package com.i2.explore.pyexecapi;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PyExecEngineConnection
{
	public static final String RESULT_VARIABLE = "retValue";

	PyExecEngineConnection(String serverUrl)
	{
		_serverUrl = serverUrl;
	}

	/**
	 * Binds the variables (name to VariableValue), runs the script and returns the value of
	 * retValue.
	 *
	 * @throws PyExecEngineException if the script cannot be read, uses a name that is not bound,
	 * adds a string to a number, or leaves retValue unset
	 */
	public VariableValue evaluate(Hashtable variables, String script) throws PyExecEngineException
	{
		Hashtable scope = new Hashtable();
		if (variables != null)
		{
			Enumeration names = variables.keys();
			while (names.hasMoreElements())
			{
				Object name = names.nextElement();
				Object value = variables.get(name);
				if (value instanceof VariableValue)
					scope.put(name.toString(), toPython((VariableValue) value));
				else if (value != null)
					scope.put(name.toString(), value.toString());
			}
		}

		Parser parser = new Parser(tokenize(script == null ? "" : script), scope);
		parser.run();

		Object result = scope.get(RESULT_VARIABLE);
		if (result == null)
			throw new PyExecEngineException("NameError: name '" + RESULT_VARIABLE + "' is not defined");
		return fromPython(result);
	}

	public String getServerURL()
	{
		return _serverUrl;
	}

	private static Object toPython(VariableValue value) throws PyExecEngineException
	{
		String text = value.getValue();
		if (text == null)
			return "None";
		try
		{
			switch (value.getTypeCode())
			{
				case 'i':
				case 'l':
					return Long.valueOf(text.trim());
				case 'd':
				case 'f':
					return Double.valueOf(text.trim());
				case 'b':
					return Boolean.valueOf(text.trim().equalsIgnoreCase("true") || text.trim().equals("1"));
				default:
					return text;
			}
		}
		catch (NumberFormatException e)
		{
			throw new PyExecEngineException("ValueError: '" + text + "' is not a number");
		}
	}

	private static VariableValue fromPython(Object value)
	{
		if (value instanceof Long)
			return new VariableValue(value.toString(), 'i');
		if (value instanceof Double)
			return new VariableValue(value.toString(), 'd');
		if (value instanceof Boolean)
			return new VariableValue(str(value), 'b');
		return new VariableValue(value.toString(), 'c');
	}

	/** Python's str() of a value. */
	private static String str(Object value)
	{
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? "True" : "False";
		return value.toString();
	}

	/* ---- tokens ---- */

	private static final int T_STRING = 1;
	private static final int T_NUMBER = 2;
	private static final int T_NAME = 3;
	private static final int T_OP = 4;
	private static final int T_END = 5;	// end of a statement
	private static final int T_EOF = 6;

	private static class Token
	{
		Token(int type, String text)
		{
			this.type = type;
			this.text = text;
		}

		int type;
		String text;
	}

	private static Vector tokenize(String script) throws PyExecEngineException
	{
		Vector tokens = new Vector();
		int i = 0;
		int n = script.length();
		int depth = 0;	// inside parentheses a line break does not end the statement
		while (i < n)
		{
			char c = script.charAt(i);
			if (c == '#')
			{
				while (i < n && script.charAt(i) != '\n')
					i++;
			}
			else if (c == '\\' && i + 1 < n && script.charAt(i + 1) == '\n')
			{
				i += 2;	// line continuation
			}
			else if (c == '\n' || c == ';')
			{
				if (depth == 0)
					tokens.addElement(new Token(T_END, String.valueOf(c)));
				i++;
			}
			else if (Character.isWhitespace(c))
			{
				i++;
			}
			else if (c == '"' || c == '\'')
			{
				StringBuffer sb = new StringBuffer();
				i++;
				boolean closed = false;
				while (i < n)
				{
					char d = script.charAt(i);
					if (d == '\\' && i + 1 < n)
					{
						char e = script.charAt(i + 1);
						switch (e)
						{
							case 'n': sb.append('\n'); break;
							case 't': sb.append('\t'); break;
							case 'r': sb.append('\r'); break;
							case '\\': sb.append('\\'); break;
							case '\'': sb.append('\''); break;
							case '"': sb.append('"'); break;
							case '\n': break;
							default: sb.append('\\').append(e); break;
						}
						i += 2;
					}
					else if (d == c)
					{
						closed = true;
						i++;
						break;
					}
					else if (d == '\n')
					{
						break;
					}
					else
					{
						sb.append(d);
						i++;
					}
				}
				if (!closed)
					throw new PyExecEngineException("SyntaxError: string literal not closed");
				tokens.addElement(new Token(T_STRING, sb.toString()));
			}
			else if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(script.charAt(i + 1))))
			{
				int start = i;
				while (i < n && (Character.isDigit(script.charAt(i)) || script.charAt(i) == '.'))
					i++;
				tokens.addElement(new Token(T_NUMBER, script.substring(start, i)));
			}
			else if (Character.isLetter(c) || c == '_')
			{
				int start = i;
				while (i < n && (Character.isLetterOrDigit(script.charAt(i)) || script.charAt(i) == '_'))
					i++;
				tokens.addElement(new Token(T_NAME, script.substring(start, i)));
			}
			else if (c == '+' || c == '=' || c == '(' || c == ')')
			{
				if (c == '(')
					depth++;
				else if (c == ')')
					depth--;
				tokens.addElement(new Token(T_OP, String.valueOf(c)));
				i++;
			}
			else
			{
				throw new PyExecEngineException("SyntaxError: unexpected character '" + c + "'");
			}
		}
		tokens.addElement(new Token(T_EOF, ""));
		return tokens;
	}

	/* ---- statements and expressions ---- */

	private static class Parser
	{
		Parser(Vector tokens, Hashtable scope)
		{
			_tokens = tokens;
			_scope = scope;
		}

		void run() throws PyExecEngineException
		{
			while (peek().type != T_EOF)
			{
				if (peek().type == T_END)
				{
					_pos++;
					continue;
				}
				statement();
			}
		}

		private void statement() throws PyExecEngineException
		{
			Token first = peek();
			Token second = (Token) _tokens.elementAt(Math.min(_pos + 1, _tokens.size() - 1));
			if (first.type == T_NAME && second.type == T_OP && second.text.equals("="))
			{
				_pos += 2;
				Object value = expression();
				_scope.put(first.text, value);
			}
			else
			{
				expression();	// an expression statement: evaluated, value dropped
			}
			Token end = peek();
			if (end.type != T_END && end.type != T_EOF)
				throw new PyExecEngineException("SyntaxError: unexpected '" + end.text + "'");
		}

		private Object expression() throws PyExecEngineException
		{
			Object value = term();
			while (peek().type == T_OP && peek().text.equals("+"))
			{
				_pos++;
				Object right = term();
				value = add(value, right);
			}
			return value;
		}

		private Object term() throws PyExecEngineException
		{
			Token t = next();
			switch (t.type)
			{
				case T_STRING:
					return t.text;
				case T_NUMBER:
					try
					{
						if (t.text.indexOf('.') >= 0)
							return Double.valueOf(t.text);
						return Long.valueOf(t.text);
					}
					catch (NumberFormatException e)
					{
						throw new PyExecEngineException("SyntaxError: bad number '" + t.text + "'");
					}
				case T_OP:
					if (t.text.equals("+"))
						return term();	// unary plus
					if (t.text.equals("("))
					{
						Object value = expression();
						expect(")");
						return value;
					}
					break;
				case T_NAME:
					if (peek().type == T_OP && peek().text.equals("("))
						return call(t.text);
					if (t.text.equals("True"))
						return Boolean.TRUE;
					if (t.text.equals("False"))
						return Boolean.FALSE;
					Object value = _scope.get(t.text);
					if (value == null)
						throw new PyExecEngineException("NameError: name '" + t.text + "' is not defined");
					return value;
				default:
					break;
			}
			throw new PyExecEngineException("SyntaxError: unexpected '" + t.text + "'");
		}

		private Object call(String function) throws PyExecEngineException
		{
			expect("(");
			Object argument = expression();
			expect(")");
			if (function.equals("str"))
				return str(argument);
			throw new PyExecEngineException("NameError: name '" + function + "' is not defined");
		}

		private Object add(Object left, Object right) throws PyExecEngineException
		{
			if (left instanceof String && right instanceof String)
				return (String) left + (String) right;
			if (isNumber(left) && isNumber(right))
			{
				if (left instanceof Double || right instanceof Double)
					return new Double(number(left) + number(right));
				return new Long((long) number(left) + (long) number(right));
			}
			throw new PyExecEngineException("TypeError: cannot add " + typeName(left) + " and " + typeName(right));
		}

		private boolean isNumber(Object value)
		{
			return value instanceof Long || value instanceof Double || value instanceof Boolean;
		}

		private double number(Object value)
		{
			if (value instanceof Boolean)
				return ((Boolean) value).booleanValue() ? 1 : 0;
			return ((Number) value).doubleValue();
		}

		private String typeName(Object value)
		{
			if (value instanceof String)
				return "str";
			if (value instanceof Long)
				return "int";
			if (value instanceof Double)
				return "float";
			return "bool";
		}

		private void expect(String op) throws PyExecEngineException
		{
			Token t = next();
			if (t.type != T_OP || !t.text.equals(op))
				throw new PyExecEngineException("SyntaxError: expected '" + op + "' but found '" + t.text + "'");
		}

		private Token peek()
		{
			return (Token) _tokens.elementAt(_pos);
		}

		private Token next()
		{
			Token t = (Token) _tokens.elementAt(_pos);
			if (t.type != T_EOF)
				_pos++;
			return t;
		}

		private Vector _tokens;
		private Hashtable _scope;
		private int _pos = 0;
	}

	private String _serverUrl;
}
