/*
 * Stand-in for the principal of an outside sign-in service (not served by any registry).
 * It carries the name of the signed-in user.
 */
package com.i2.cis.api.security.auth;

import java.io.Serializable;
import java.security.Principal;

public class CISPrincipal implements Principal, Serializable
{
	private final String name;

	public CISPrincipal(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public String toString()
	{
		return name;
	}
}
