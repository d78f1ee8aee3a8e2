/*
 * Supplies admin clients built from fixed connection settings: host, port, credentials, the admin
 * security flag, and the trust and key store files with their passwords.
 */
package com.cyrelor.hub.job.jmx;

import com.ibm.mdm.mds.jmx.AdminClientHelper;

import java.io.File;

public class JobManagerResolverImpl extends BaseAdminClientJobManagerResolverImpl
{
	public static final String copyright =
			"Licensed Materials -- Property of Acme\n" +
					"(c) Copyright Acme Inc. 2013, 2014\n" +
					"US Government Users Restricted Rights - " +
					"Use, duplication or disclosure " +
					"restricted by GSA ADP Schedule Contract with Acme Inc.";

	private String user = null;

	private String password = null;

	private String host = null;

	private int port;

	private boolean adminSecurityEnabled = false;

	private File trustStoreFile = null;

	private String trustStorePassword = null;

	private File keyStoreFile = null;

	private String keyStorePassword = null;

	/**
	 * No setters exist, so these settings hold for the object's whole lifetime and every client it
	 * builds uses the same values.
	 */
	public JobManagerResolverImpl(
			String user,
			String password,
			String host,
			int port,
			boolean adminSecurityEnabled,
			File trustStoreFile,
			String trustStorePassword,
			File keyStoreFile,
			String keyStorePassword )
	{
		this.user = user;
		this.password = password;
		this.host = host;
		this.port = port;
		this.adminSecurityEnabled = adminSecurityEnabled;
		this.trustStoreFile = trustStoreFile;
		this.trustStorePassword = trustStorePassword;
		this.keyStoreFile = keyStoreFile;
		this.keyStorePassword = keyStorePassword;
	}

	@Override
	protected Object newAdminClient()
			throws Exception
	{
		// The base class calls this only when no client is cached, that is, on first use and after
		// clearAdminClient.
		return AdminClientHelper.getAdminClient(
				host,
				port,
				adminSecurityEnabled,
				user,
				password,
				trustStoreFile,
				trustStorePassword,
				keyStoreFile,
				keyStorePassword );
	}
}
