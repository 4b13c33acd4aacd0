/*
 * OpenPGP helpers that turn key ring data and plaintext into encrypted, optionally ASCII-armored
 * output. The two readers pick a key from a ring collection: the first encryption key of a ring
 * whose primary user id matches, or the first signing key found. Both writers build the same
 * nesting: an AES-256 encrypted packet holding ZIP-compressed data. signEncrypt also puts a
 * one-pass signature, the literal data and the final signature inside that compressed data. All
 * output streams are opened with 64 KiB buffers, and they are closed from the innermost layer
 * outwards.
 */
package com.minozo.epwf.common.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.jcajce.JcePublicKeyKeyEncryptionMethodGenerator;

/**
 * OpenPGP helpers for the files sent to the bank: key lookup in key ring files, encryption of a
 * file for a public key, and signing plus encryption of a stream.
 */
public class EPWFPGPUtil {

	/**
	 * Used both as the copy buffer and as the partial-packet buffer passed to open(). Bouncy
	 * Castle requires a power of two for the latter, and 1 << 16 = 65536 is one. With that buffer
	 * the total length does not have to be known in advance.
	 */
	private static final int BUFFER_SIZE = 1 << 16;

	static {
		// The static block runs once, when the class loads. Every builder below selects the
		// provider by name, so without this registration they would fail to find it. The null
		// check stops a second copy from being added.
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * Returns the first encryption key of the public key ring whose user id contains userId.
	 */
	public static PGPPublicKey readPublicKeyByUserId(InputStream in, String userId) throws IOException, PGPException {
		// getDecoderStream accepts either armored or binary key ring data.
		PGPPublicKeyRingCollection rings = new PGPPublicKeyRingCollection(PGPUtil.getDecoderStream(in),
				new JcaKeyFingerprintCalculator());
		Iterator<PGPPublicKeyRing> ringIt = rings.getKeyRings();
		while (ringIt.hasNext()) {
			PGPPublicKeyRing ring = ringIt.next();
			// Only the primary key's user ids are checked, as a case-sensitive substring match.
			// For example, "ops" matches a user id "ops-team" but not "Ops". The first matching
			// ring wins, even if a later ring also matches.
			if (!hasUserId(ring.getPublicKey().getUserIDs(), userId)) {
				continue;
			}
			Iterator<PGPPublicKey> keyIt = ring.getPublicKeys();
			while (keyIt.hasNext()) {
				PGPPublicKey key = keyIt.next();
				// Keys are tried in ring order, so this may return the primary key or a subkey,
				// whichever comes first and can encrypt.
				if (key.isEncryptionKey()) {
					return key;
				}
			}
		}
		// Reached when no ring matches, or when a matching ring has no encryption key. It is an
		// unchecked exception, not a PGPException.
		throw new IllegalArgumentException("No encryption key for user id " + userId + " in the key ring");
	}

	/**
	 * Returns the first signing key of the secret key ring.
	 */
	public static PGPSecretKey readSecretKey(InputStream in) throws IOException, PGPException {
		PGPSecretKeyRingCollection rings = new PGPSecretKeyRingCollection(PGPUtil.getDecoderStream(in),
				new JcaKeyFingerprintCalculator());
		Iterator<PGPSecretKeyRing> ringIt = rings.getKeyRings();
		while (ringIt.hasNext()) {
			// Rings and keys are scanned in file order. The first signing key across all rings is
			// returned.
			Iterator<PGPSecretKey> keyIt = ringIt.next().getSecretKeys();
			while (keyIt.hasNext()) {
				PGPSecretKey key = keyIt.next();
				if (key.isSigningKey()) {
					return key;
				}
			}
		}
		throw new IllegalArgumentException("No signing key in the secret key ring");
	}

	/**
	 * Writes the file named fileName, compressed and encrypted for encKey, to out.
	 */
	public static void encryptFile(OutputStream out, String fileName, PGPPublicKey encKey, boolean armor,
			boolean withIntegrityCheck) throws IOException, PGPException {
		if (armor) {
			out = new ArmoredOutputStream(out);
		}
		// Closing happens in reverse order of opening: compressor, then encryptor, then armor.
		// Each layer has to write its trailer before the outer layer closes, or the output is
		// truncated.
		OutputStream encOut = encryptor(encKey, withIntegrityCheck).open(out, new byte[BUFFER_SIZE]);
		PGPCompressedDataGenerator compressor = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
		// The literal packet is filled straight from the named file. A missing file surfaces as an
		// IOException.
		PGPUtil.writeFileToLiteralData(compressor.open(encOut), PGPLiteralData.BINARY, new File(fileName),
				new byte[BUFFER_SIZE]);
		compressor.close();
		encOut.close();
		if (armor) {
			out.close();
		}
	}

	/**
	 * Reads in, signs it with secKey (unlocked with pass), encrypts it for pubKey and writes it
	 * to out.
	 */
	public static void signEncrypt(OutputStream out, InputStream in, PGPPublicKey pubKey, PGPSecretKey secKey,
			String pass, boolean armor, boolean withIntegrityCheck) throws IOException, PGPException {
		if (armor) {
			out = new ArmoredOutputStream(out);
		}
		// A null pass becomes an empty char array, for keys without a passphrase. A wrong
		// passphrase fails here with a PGPException, before anything is written to out.
		PGPPrivateKey privateKey = secKey.extractPrivateKey(new JcePBESecretKeyDecryptorBuilder()
				.setProvider(BouncyCastleProvider.PROVIDER_NAME).build(pass == null ? new char[0] : pass.toCharArray()));
		// The signature algorithm follows the secret key's own public key algorithm, with SHA-256
		// as the digest.
		PGPSignatureGenerator signer = new PGPSignatureGenerator(new JcaPGPContentSignerBuilder(
				secKey.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256).setProvider(BouncyCastleProvider.PROVIDER_NAME));
		// BINARY_DOCUMENT signs the bytes exactly as read, with no line-ending normalisation.
		signer.init(PGPSignature.BINARY_DOCUMENT, privateKey);
		Iterator<String> userIds = secKey.getPublicKey().getUserIDs();
		// If the key has a user id, the first one is embedded as a non-critical signer user id
		// subpacket. A key without user ids signs without it.
		if (userIds.hasNext()) {
			PGPSignatureSubpacketGenerator subpackets = new PGPSignatureSubpacketGenerator();
			subpackets.setSignerUserID(false, userIds.next());
			signer.setHashedSubpackets(subpackets.generate());
		}

		OutputStream encOut = encryptor(pubKey, withIntegrityCheck).open(out, new byte[BUFFER_SIZE]);
		PGPCompressedDataGenerator compressor = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
		OutputStream compressedOut = compressor.open(encOut);
		// Packets go inside the compressed stream in this order: one-pass signature, literal data,
		// signature. That order lets a reader verify the data in one streaming pass.
		signer.generateOnePassVersion(false).encode(compressedOut);
		PGPLiteralDataGenerator literal = new PGPLiteralDataGenerator();
		// The literal packet carries the CONSOLE name and the current time rather than a file
		// name.
		OutputStream literalOut = literal.open(compressedOut, PGPLiteralData.BINARY, PGPLiteralData.CONSOLE,
				new Date(), new byte[BUFFER_SIZE]);
		byte[] buf = new byte[BUFFER_SIZE];
		int len;
		// Each chunk is fed to both the literal stream and the signer, so the signature covers
		// exactly the bytes written. The loop stops when read returns -1.
		while ((len = in.read(buf)) > 0) {
			literalOut.write(buf, 0, len);
			signer.update(buf, 0, len);
		}
		// The literal packet must be closed before the signature is encoded, so that the signature
		// packet follows it rather than landing inside it.
		literal.close();
		signer.generate().encode(compressedOut);
		compressor.close();
		encOut.close();
		if (armor) {
			out.close();
		}
	}

	/**
	 * The encryptor uses AES-256 with a fresh SecureRandom, and adds an integrity packet when
	 * withIntegrityCheck is true. It has a single public-key recipient, encKey.
	 */
	private static PGPEncryptedDataGenerator encryptor(PGPPublicKey encKey, boolean withIntegrityCheck) {
		PGPEncryptedDataGenerator generator = new PGPEncryptedDataGenerator(new JcePGPDataEncryptorBuilder(
				SymmetricKeyAlgorithmTags.AES_256).setWithIntegrityPacket(withIntegrityCheck)
				.setSecureRandom(new SecureRandom()).setProvider(BouncyCastleProvider.PROVIDER_NAME));
		generator.addMethod(new JcePublicKeyKeyEncryptionMethodGenerator(encKey).setProvider(BouncyCastleProvider.PROVIDER_NAME));
		return generator;
	}

	/**
	 * Uses up the iterator it is given. It returns true on the first user id that contains userId,
	 * and false when the iterator is empty.
	 */
	private static boolean hasUserId(Iterator<String> userIds, String userId) {
		while (userIds.hasNext()) {
			if (userIds.next().contains(userId)) {
				return true;
			}
		}
		return false;
	}
}
