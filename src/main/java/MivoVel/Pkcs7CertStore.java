/*
 * Loads certificates from a PKCS #7 container and selects one of them for callers. load turns a
 * file name, header-marked text or raw bytes into one blob. parseBlob decodes that blob, appends
 * each certificate to the inherited certs list and reorders the list along issuer links.
 * selectCertificate then picks one entry, fills a CertificateInfo and records selectedAlias and
 * selectedInfo. The static helpers build or extend a container for output.
 */
package MivoVel;

import java.io.File;
import java.util.Vector;

public class Pkcs7CertStore extends CertificateStore
	implements CertificateStoreSpi {
	
	protected Pkcs7CertStore() {
		
	}
	
	/**
	 * CertificateStoreSpi interface methods.
	 */
	@Override
	public void load(final int sourceType, final byte[] source, final String password) {
		// Holds the bytes that the later steps parse: first the argument, then the file contents
		// or the decoded Base64 replace it.
		byte[] source_bytes = source;

		/*
		 * Try loading the file. :)
		 */
		if (sourceType == 11) {
			// With source type 11 the argument bytes are taken as a file name, and the file
			// contents replace them; any other type uses the argument as the data.
			String filename_str = TextUtil.fromBytes(source);
			File file = new File(filename_str);

			// A missing file fails with code 303 before any read is tried. A read failure gives
			// code 305 and the underlying exception is not kept.
			if (!file.exists()) {
				throw new TlsProtocolException(303,
					"Could not open file (" + file.getName() + ").");
			}

			try {
				source_bytes = KeyUtil.readFile(filename_str);
			}
			catch (Exception e) {
				throw new TlsProtocolException(305,
					"Could not read file (" + file.getName() + ").");
			}
		}
		/*
		 * Try extracting certificates from the raw byte source.
		 */
		byte[] palace = TextUtil.toBytes("-----BEGIN PKCS7-----");
		byte[] palace2 = TextUtil.toBytes("-----END PKCS7-----");

		/*
		 * We want raw bytes!
		 */
		if (ByteSearch.regionMatches(palace, 0, source_bytes, 0, palace.length)) {
			// i ends at the first byte after the header and any CR/LF run. Example: a 21-byte
			// header, "\r\n" at 21–22, body "AAAA" at 23–26, "\n" at 27 and the end marker at 28.
			// Then i becomes 23, x steps back from 27 to 26, and the sub-array length is 26 - 23 +
			// 1 = 4.
			int i = palace.length;
			while (i < source_bytes.length && (source_bytes[i] == '\r' || source_bytes[i] == '\n')) {
				i++;
			}

			/*
			 * Check for end.
			 */
			int x = ByteSearch.indexOf(source_bytes, palace2);
			// Without an end marker the data is rejected with code 0; it is not read to the end
			// instead.
			if (x < 0) {
				throw new TlsProtocolException(0,
					"Cannot find '-----END PKCS7-----' in the P7B file.");
			}

			x--;

			while (x >= 0 && (source_bytes[x] == '\r' || source_bytes[x] == '\n')) {
				x--;
			}

			// Only line breaks around the body are trimmed; any inside it are passed on to the
			// Base64 decoder.
			source_bytes = TextUtil.subArray(source_bytes, i, x - i + 1);
			source_bytes = TextUtil.base64DecodeBytes(source_bytes);
		}
		/*
		 * This is probably a Base64 encoded file.
		 */
		else if (TextUtil.isText(source_bytes) ) {
			// Reached only when the bytes do not start with the PKCS7 header and TextUtil.isText
			// accepts them.
			String source_str = TextUtil.fromBytes(source_bytes);

			/*
			 * If this is a PKCS #7 container, extract the blob.
			 */
			String start_marker = "-----BEGIN PKCS #7 SIGNED DATA-----";
			String end_marker = "-----END PKCS #7 SIGNED DATA-----";

			int pos1 = source_str.indexOf(start_marker);
			// If the start marker is missing, or no end marker follows it, source_bytes is left
			// unchanged and parsed as it is.
			if (pos1 >= 0) {
				int pos2 = source_str.indexOf(end_marker, pos1);
				if (pos2 > pos1) {
					String encoded_blob = source_str.substring(
						pos1 + start_marker.length(),
						pos2);

					// Every CR, LF, tab and space is removed so the decoder gets one continuous
					// Base64 string.
					encoded_blob = encoded_blob.replace("\r", "");
					encoded_blob = encoded_blob.replace("\n", "");
					encoded_blob = encoded_blob.replace("\t", "");
					encoded_blob = encoded_blob.replace(" ", "");

					try {
						source_bytes = TextUtil.base64Decode(encoded_blob);
					}
					catch (Exception gibberish) {
						throw new TlsProtocolException(0,
							"Cannot decode the Base64 data in the PKCS #7 signed data block.");
					}
				}
			}
		}

		/*
		 * Parse the blob now.
		 */
		parseBlob(source_bytes);
	}

	/**
	 * Scans every entry and keeps a running choice. "*" selects each entry in turn, so the last
	 * one wins. An exact or normalized subject match replaces the current choice. A
	 * case-insensitive substring match counts only while nothing has been chosen yet. For each
	 * entry, a byte-equal match of pubkey_hash against the certificate's encoding then overrides
	 * the other checks. Later matches beat earlier ones, and code 272 is thrown if nothing is
	 * chosen.
	 */
	@Override
	public CertificateInfo selectCertificate(final String desc, final byte[] pubkey_hash) {
		CertEntry sel_cert_holder = null;

		/*
		 * First search for a match.
		 */
		for (int i = 0; i < certs.size(); i++) {
			CertEntry holder = (CertEntry)certs.get(i);
			String subject = getSubject(holder.certificate);

			/*
			 * Match the description.
			 */
			if (desc.equals("*")) {
				sel_cert_holder = holder;
			}
			else if (TextUtil.textEquals(subject, desc) ||
					TextUtil.textEquals(KeyUtil.normalize(subject), KeyUtil.normalize(desc))) {
				sel_cert_holder = holder;
			}
			else if (sel_cert_holder == null &&
					(subject.toLowerCase().indexOf(desc.toLowerCase()) > -1 ||
					KeyUtil.normalize(subject).toLowerCase().indexOf(KeyUtil.normalize(desc.toLowerCase())) > -1)) {
				sel_cert_holder = holder;
			}

			// Check if the public key matches.
			if (TextUtil.bytesEqual(pubkey_hash, getEncoded(holder.certificate))) {
				sel_cert_holder = holder;
			}
		}

		/*
		 * Prepare the certificate info now.
		 */
		CertificateInfo info = new CertificateInfo();

		if (sel_cert_holder != null) {
			// selectedAlias is an inherited field set here as a side effect, and it is reused
			// below as the info's alias.
			selectedAlias = getSubject(sel_cert_holder.certificate);

			byte[] der_enc = getEncoded(sel_cert_holder.certificate);
			info.setEncoded(der_enc);

			info.setSerialNumber(getSerialNumber(sel_cert_holder.certificate));
			info.setVersion(getVersion(sel_cert_holder.certificate));

			info.setValidFrom(getValidFrom(sel_cert_holder.certificate));
			info.setIssuer(getIssuer(sel_cert_holder.certificate));
			info.setValidTo(getValidTo(sel_cert_holder.certificate));

			// Uses the subject that parseBlob stored on the entry rather than reading it again
			// from the certificate.
			info.setSubject(sel_cert_holder.subject);

			info.setSignatureAlgorithm(getSignatureAlgorithm(sel_cert_holder.certificate));
			info.setKeySize(getKeySize(sel_cert_holder.certificate));

			info.setPublicKeyAlgorithm(getPublicKeyAlgorithm(sel_cert_holder.certificate));
			info.setKeyUsage(getKeyUsage(sel_cert_holder.certificate));

			info.setAlias(selectedAlias);
			info.setExtendedKeyUsage(getExtendedKeyUsage(sel_cert_holder.certificate));

			// All three fingerprints are computed over the same DER bytes that are stored as the
			// encoded form.
			info.setMd5Fingerprint(KeyUtil.fingerprint("MD5", der_enc));
			info.setSha1Fingerprint(KeyUtil.fingerprint("SHA1", der_enc));
			info.setSha256Fingerprint(KeyUtil.fingerprint("SHA256", der_enc));
			info.setSubjectAltNames(getSubjectAltNames(sel_cert_holder.certificate));
			info.setPrivateKey(sel_cert_holder.privateKey);

			selectedInfo = info.getSummary();
		}
		else {
			throw new TlsProtocolException(272,
				"Cannot find specified certificate.");
		}

		return info;
	}

	private void parseBlob(final byte[] blob) {
		/*
		 * Parse the blob.
		 */
		Pkcs7ContentInfo top_layer = new Pkcs7ContentInfo();
		top_layer.decode(blob);

		// Any other content is rejected with code 271 before anything is added to certs.
		if (!(top_layer.content.value instanceof SignedData)) {
			throw new TlsProtocolException(271,
				"Blob is not a correct PKCS7 structure.");
		}

		SignedData signed_data = (SignedData)top_layer.content.value;

		for (int i = 0; i < signed_data.certificates.count(); i++) {
			CertEntry cert_holder = new CertEntry();
			// certificate and holder point to the same object, and subject and alias both get the
			// computed subject.
			cert_holder.certificate = cert_holder.holder = (X509Holder)signed_data.certificates.get(i);
			cert_holder.subject = cert_holder.alias = getSubject(cert_holder.certificate);

			certs.add(cert_holder);
		}

		// Runs over the whole list, so it also covers entries that were there before this call.
		orderChain(certs);
	}

	private void orderChain(final Vector certs) {
		// A list of zero or one entry is already in order.
		if (certs.size() <= 1) {
			return;
		}

		Vector new_order = new Vector();

		// Starting from the first entry, each parent is put at the front. For [leaf, root, inter],
		// where inter issued leaf and root issued inter, new_order grows from [leaf] to [inter,
		// leaf] to [root, inter, leaf], and the list is left empty.
		CertEntry cert_i = (CertEntry)certs.get(0);
		certs.removeElementAt(0);
		new_order.add(cert_i);

		// search for parent.
		while ((cert_i = findNeighbor(cert_i, certs, true)) != null) {
			new_order.insertElementAt(cert_i, 0);
		}

		// The child search starts from the front of new_order, the topmost issuer found, and each
		// child it finds becomes the next starting point.
		cert_i = (CertEntry)new_order.get(0);

		// search for children.
		while ((cert_i = findNeighbor(cert_i, certs, false)) != null) {
			new_order.add(cert_i);
		}

		/*
		 * Save new order.
		 */
		certs.clear();

		// Only entries placed in new_order are copied back, so an entry that neither search
		// reached is no longer in the list.
		for (int i = 0; i < new_order.size(); i++) {
			certs.add(new_order.get(i));
		}
	}

	/**
	 * Returns the first remaining entry whose subject equals cert's issuer (parent), or whose
	 * issuer equals cert's subject (child), and removes it from the list. That removal is what
	 * ends the loops in orderChain. cert itself is never in the list, so a self-signed certificate
	 * does not match itself.
	 */
	private CertEntry findNeighbor(final CertEntry cert, final Vector certs, final boolean look_for_parent) {
		String subj = getSubject(cert.certificate);
		String cn = getIssuer(cert.certificate);

		if (look_for_parent) {
			/*
			 * Find the parent.
			 */
			for (int i = 0; i < certs.size(); i++) {
				CertEntry tmp = (CertEntry)certs.get(i);

				if (cn.equals(getSubject(tmp.certificate))) {
					certs.removeElementAt(i);
					return tmp;
				}
			}
		}
		else {
			/*
			 * Find a child.
			 */
			for (int i = 0; i < certs.size(); i++) {
				CertEntry tmp = (CertEntry)certs.get(i);

				if (subj.equals(getIssuer(tmp.certificate))) {
					certs.removeElementAt(i);
					return tmp;
				}
			}
		}

		return null;
	}

	public static Pkcs7ContentInfo createEmptyPkcs7() {
		Pkcs7ContentInfo top_layer = new Pkcs7ContentInfo();
		top_layer.content = new ExplicitContent();

		SignedData signed_data = new SignedData();
		top_layer.content.value = signed_data;
		
		// The inner content type and content are marked not present, while the outer content type
		// is set separately.
		signed_data.encapContentInfo.contentType.oid = "1.2.840.113549.1.7.1";
		signed_data.encapContentInfo.contentType.setPresent(false);
		signed_data.encapContentInfo.content.setPresent(false);

		top_layer.contentType.oid = "1.2.840.113549.1.7.2";
		
		return top_layer;
	}

	/**
	 * Creates the content wrapper and the SignedData only if they are missing, using the same
	 * setup as createEmptyPkcs7. A content value that is not SignedData makes the cast throw
	 * ClassCastException.
	 */
	public static void addCertificate(final Pkcs7ContentInfo pkcs7, final byte[] der_cert) {
		if (pkcs7.content == null) {
			pkcs7.content = new ExplicitContent();
		}

		SignedData data = (SignedData)pkcs7.content.value;

		if (data == null) {
			data = new SignedData();
			pkcs7.content.value = data;
			
			data.encapContentInfo.contentType.oid = "1.2.840.113549.1.7.1";
			data.encapContentInfo.contentType.setPresent(false);
			data.encapContentInfo.content.setPresent(false);
		}

		X509Holder cert = new X509Holder();
		// The DER bytes are wrapped without being parsed; only the blob of the new holder is set.
		DerBlob hint = new DerBlob();
		hint.setEncoded(der_cert);

		cert.blob = hint;
		data.certificates.add(cert);
	}
	
}
