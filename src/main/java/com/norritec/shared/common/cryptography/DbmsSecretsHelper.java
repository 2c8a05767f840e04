/*
 * Stores and fetches named secrets through stored procedures in a database package called
 * OUAF_SECURITY, with each call run as an anonymous block over JDBC. Both methods bind their
 * inputs by position, read back an integer return code, and turn that code into a log line, a
 * result or a thrown exception. Every failure inside the call, including a bad return code,
 * reaches the caller as a RuntimeException that wraps the cause.
 */
package com.norritec.shared.common.cryptography;

import java.security.Key;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DbmsSecretsHelper
{
	public final static int ENCRYPTION_ALGORITHM_KEY_SIZE = 256;
	public final static String ENCRYPTION_ALGORITHM = "ENCRYPT_AES256";
	public final static String HASH_ALGORITHM = "HMAC_SH256";
	
	private static final Logger logger = LogManager.getLogger(DbmsSecretsHelper.class);
	
	
	
	/**
	 * The six input arguments are bound by name inside the block. The seventh placeholder receives
	 * the procedure's return code after the call, so the bind indexes 1 to 7 follow the order of
	 * the question marks in this text.
	 */
	private static final String SQL_PUT_SECRET = 
	"declare\n" +
	"  return_code number(5);\n" +
	"begin\n" +
	"  OUAF_SECURITY.PUT_SECRET(" +
	"  SECRET_NAME=>?, " +
	"  SECRET_BYTES=>?, " +
	"  ENC_KEY_NAME=>?, " +
	" ENCRYPTION_KEY_BYTES=>?, " +
	" ENCRYPTION_ALG=>?, " +
	" VERIFICATION_HASH_ALG=>?, " +
	" RETURN_CODE=>return_code " +
	" );\n  ? := return_code;\nend;";
	
	
	public static void callPutSecret(Connection dbConn, String secretName, byte[] encryptedSecretBytes, String encryptionAlgName, String encryptionKeyName, byte[] keyBytes, String hashAlgName)
	{
		// A null secretName throws NullPointerException here, before the try block, so it is not
		// wrapped like the other failures.
		secretName = secretName.trim();
		
		try(CallableStatement cstat = dbConn.prepareCall(SQL_PUT_SECRET))
		{
			cstat.setString(1, secretName);
			cstat.setBytes(2, encryptedSecretBytes);
			cstat.setString(3, encryptionKeyName);
			cstat.setBytes(4, keyBytes);
			cstat.setString(5, encryptionAlgName);
			cstat.setString(6, hashAlgName);
			// Index 7 is the `? := return_code` placeholder, which is read back with getInt after
			// execute.
			cstat.registerOutParameter(7, Types.INTEGER);
			
			logger.info("about to store secret " + secretName + " with encryption algorithm " + encryptionAlgName + " and hash algorithm " + hashAlgName);
			
			cstat.execute();
			
			int returnCode = cstat.getInt(7);
			
			// Codes 0 (added) and 4 (updated) both count as success. Code 1 means the algorithm
			// name was rejected, code 2 means a database error, and any other value throws.
			switch(returnCode)
			{
				case 0:
				{
					logger.info("Secret successfully added via ouaf_security");
				}
				break;
				case 4:
				{
					logger.info("Secret successfully updated via ouaf_security");
				}
				break;
				case 1:
				{
					String errorMsg = "Encryption algorithm is not supported: " + encryptionAlgName;
					logger.error(errorMsg);
					throw new RuntimeException(errorMsg);
				}
				case 2:
				{
					String errorMsg = "Database exception occurred trying to put secret";
					logger.error(errorMsg);
					throw new RuntimeException(errorMsg);
				}
				default:
				{
					String errorMsg = "Unrecognized return code from stored procedure trying to put secret: " + returnCode;
					logger.error(errorMsg);
					throw new RuntimeException(errorMsg);
				}
			}
		}
		catch(Exception ex)
		{
			// The exceptions thrown for codes 1, 2 and unknown values also land here, so the
			// caller gets this message with the specific message kept as the cause.
			String errorMsg = "Error updating secret '" + secretName + "' using keyStore key with alias '" + encryptionKeyName + "'";
			logger.error(errorMsg, ex);
			throw new RuntimeException(errorMsg, ex);
		}
				
	}
	
	/**
	 * Gets a secret from the database (via OUAF_SECURITY.GET_SECRET)
	 * @param dbConn The database connection
	 * @param secretName The name (alias/key) of the secret to look for
	 * @param keyName The alias of the key, used in the error message on a verification hash mismatch
	 * @param key The key whose encoded bytes are passed to the stored procedure to decrypt the secret
	 * @return A byte array containing the secret, or null if the secret could not be found.
	 */
	public static byte[] GetSecretFromDatabase(Connection dbConn, String secretName, String keyName, Key key)
	{
		// getEncoded runs outside the try block, so a null key fails unwrapped. The encoded bytes
		// go to the procedure, which does the decryption.
		byte[] keyBytes = key.getEncoded();
		
		// The RAW(2000) local caps a returned secret at 2000 bytes. The placeholders are 1 for the
		// name, 2 for the key bytes, 3 for the return code and 4 for the secret.
		try(CallableStatement cStat = dbConn.prepareCall("declare\n  secret_bytes RAW(2000);\n  return_code number(5);\nbegin OUAF_SECURITY.GET_SECRET(  SECRET_NAME=>?,  ENC_KEY_BYTES=>?,  SECRET_BYTES=>secret_bytes,  RETURN_CODE=>return_code  );\n  ? := return_code;\n  ? := secret_bytes;\nend;"))
		{			
	        cStat.setString(1, secretName.trim());
	        cStat.setBytes(2, keyBytes);          
	        cStat.registerOutParameter(3, Types.INTEGER);
	        
	        cStat.registerOutParameter(4, Types.VARBINARY);
	        
	        logger.info("about to retreive secret " + secretName);	            
	        cStat.execute();            
	        
	        int statusCode = cStat.getInt(3);
	        
	        // Code 1 (not found) returns null instead of throwing, so callers must check for null.
	        // Code 3 means the stored verification hash did not match for this key.
	        switch(statusCode)
	        {
	        case 0:
	        {
	        	logger.info("Secret retrieved successfully via ouaf_security for secret name " + secretName);	   
	        	// The bytes are read before try-with-resources closes the statement, so returning
	        	// from inside the block is fine.
	        	return cStat.getBytes(4);
	        }
	        case 1:
	        {
	        	logger.info("Secret not found for secret name " + secretName);
	        	return null;
	        }
	        case 2:
	        {
	        	String errorMsg = "Database exception occurred trying to get secret with name " + secretName;
				logger.error(errorMsg);
				throw new RuntimeException(errorMsg);
	        }
	        case 3:
	        {
	        	String errorMsg = "VERIFICATION HASH MISMATCH - EITHER SECRET IS TAMPERED OR WRONG KEY IS PASSED for secret " + secretName + " and key name " + keyName;
	        	logger.error(errorMsg);
	        	throw new RuntimeException(errorMsg);
	        }
	        default:
	        {
	        	String errorMsg = "Unrecognized return code from stored procedure trying to get secret with name " + secretName + ": " + statusCode;
				logger.error(errorMsg);
				throw new RuntimeException(errorMsg);
	        }
	        }	            
		}
		catch (Exception e)
		{
			// Errors are rethrown wrapped with the secret name, the same way as when storing.
			String errorMsg = "Error getting keyName for secret '" + secretName + "'";
			logger.error(errorMsg, e);
			throw new RuntimeException(errorMsg, e);
		}
	}

}
