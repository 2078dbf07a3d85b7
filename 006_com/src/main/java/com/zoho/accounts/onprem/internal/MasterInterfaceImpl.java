/*
 * Reads a master key and IV from two files to build the key agent, and can create those files from
 * fresh random AES key and IV bytes when neither exists. getMasterKey builds the agent on its
 * first successful read and keeps it in a static field that every instance shares.
 * generateEARMasterKey must have written the files before the first lookup, or that lookup finds
 * no key.
 */
package com.zoho.accounts.onprem.internal;

import com.zoho.ear.agent.kmsagent.util.KMSAgentMaster;
import com.zoho.ear.agent.kmsagent.util.KMSAgentMasterInterface;
import com.zoho.ear.common.util.RandomGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

public class MasterInterfaceImpl implements KMSAgentMasterInterface {

	private static final Logger LOGGER = Logger.getLogger(MasterInterfaceImpl.class.getName());
	/**
	 * Stays null until both files are read. A failed read leaves it null, so the next call reads
	 * the files again.
	 */
	private static KMSAgentMaster kmsAgent = null;
	
	@Override
	public KMSAgentMaster getMasterKey() {
		if (kmsAgent == null) {
			byte[] masterKey = null;
			byte[] masterIv = null;

			try (
				FileInputStream masterKeyInputStream = new FileInputStream(AccountsService.MASTER_KEY_FILE);
				FileInputStream masterIvInputStream = new FileInputStream(AccountsService.MASTER_KEY_IV_FILE)
			) {
				masterKey = IOUtils.toByteArray(masterKeyInputStream);
				masterIv = IOUtils.toByteArray(masterIvInputStream);
			} 
			catch (IOException e) {
				LOGGER.log(Level.SEVERE, "Exception while fetching master keys from primary location {0}", e.getLocalizedMessage());
			}

			if (masterKey != null && masterIv != null) {
				// The same key and IV are passed for both pairs of arguments.
				kmsAgent = new KMSAgentMaster(masterKey, masterIv, masterKey, masterIv);
			}
		}
		return kmsAgent;
	}

	public static void generateEARMasterKey() {
		try {
			LOGGER.log(Level.INFO, "Going to create EAR master key/key IV");

			File masterKeyFile = new File(AccountsService.MASTER_KEY_FILE);
			File masterKeyIvFile = new File(AccountsService.MASTER_KEY_IV_FILE);

			// Keys are written only when neither file exists. If just one is present nothing is
			// written, so an existing key file is not overwritten here.
			if (!masterKeyFile.isFile() && !masterKeyIvFile.isFile()) {
				LOGGER.log(Level.INFO, "Master key/Master key IV not found, creating new keys");
				
				try (
					FileOutputStream masterKeyStream = new FileOutputStream(AccountsService.MASTER_KEY_FILE);
					FileOutputStream masterKeyIvStream = new FileOutputStream(AccountsService.MASTER_KEY_IV_FILE);
				) {
					masterKeyStream.write(RandomGenerator.getAESKey());
					masterKeyIvStream.write(RandomGenerator.getAESIV());
				} 
				catch (IOException ioe) {
					LOGGER.log(Level.WARNING, "Exception while writing EAR key pair file", ioe);
				}

			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while generating EAR key pair", e);
		}
	}

}
