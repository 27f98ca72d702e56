package MivoVel;

/**
 * An algorithm identifier: an OID followed by optional parameters
 * whose type depends on the OID.
 */
class PkcsDecryptStream extends Asn1Element
{
  //---------------------------------------------------------
  // Fields
  //---------------------------------------------------------

  Asn1ObjectId keyAlgorithm = new Asn1ObjectId();
  public Asn1Element valueStream = new Asn1Element();

  //---------------------------------------------------------
  // Methods
  //---------------------------------------------------------

  public PkcsDecryptStream()
  {
    // 0x30 is the ASN.1 SEQUENCE tag.
    tag = 0x30;
    valueStream.setConstructed(false);
    // The parameters count as present until checkTag finds no room for them.
    valueStream.setPresent(true);
  }

  @Override
  public void encode(Asn1Writer t) throws Asn1Exception
  {
    Asn1Writer temp = new Asn1Writer();
    keyAlgorithm.encode(temp);
    // Absent parameters are left out of the encoding entirely.
    if (valueStream.isPresent())
      valueStream.encode(temp);
    temp.writeTag(tag);
    t.write(temp.toByteArray());
  }

  @Override
  protected int decode(byte[] data, int index)
  {
    // Decoding continues only if the OID was read and either the length is definite or at least
    // two bytes follow it.
    int new_indx = keyAlgorithm.read(data, index);

    //Got an OID, plus either a definite length or
    //more bytes following in the array.
    if (keyAlgorithm.decoded &&
        (!indefiniteLength || new_indx + 1 < data.length) )
    {
      // Each decode starts with the parameters counted as present.
      valueStream.setPresent(true);
      checkTag(keyAlgorithm.headerLength + keyAlgorithm.contentLength,
                   data, new_indx);

      // Switch out the stream for a better one,
      // depending on encryption alg.
      if (valueStream.isPresent())
      {
        // Each OID selects the parameter type named after it. Any other OID keeps the generic
        // element.
        if (keyAlgorithm.oid.
              equals("1.2.840.113549.1.1.10"))
          valueStream = new PssParameters();
        else if (keyAlgorithm.oid.
              equals("1.2.840.10045.2.1"))
          valueStream = new Asn1ObjectId();
        else if (keyAlgorithm.oid.
              equals("1.2.840.113549.1.1.7"))
          valueStream = new OaepParameters();
        else if (keyAlgorithm.oid.
              equals("1.2.840.113549.1.1.9"))
          valueStream = new PSourceParameters();
        else if (keyAlgorithm.oid.
              equals("1.2.840.113549.3.2"))
          valueStream = new Rc2Parameters();
        // find length of value, store it in valueStream
        new_indx = valueStream.read(data, new_indx);
        // no value (empty), done.
        if (!valueStream.decoded)
          return new_indx;
        // got an explicit length, use that.
        valueStream.applyLength();
      }

      new_indx = decodeContents(data, new_indx);
    }

    return new_indx;
  }

  /**
   * A definite length with nothing left after the OID means there are no parameters. For example,
   * an 11-byte OID inside 11 content bytes. With an indefinite length, two zero bytes right after
   * the OID mean the same.
   */
  protected void checkTag(int Final_length, byte[] bytes, int index)
  {
    if (indefiniteLength)
    {
      //indefinite length, followed by the end-of-contents bytes: no value.
      if ( (readByte(bytes, index) == 0)
            && (readByte(bytes, index + 1) == 0) )
        valueStream.setPresent(false);
    }
    else
    {
      //definite length, no room left for a value.
      if (Final_length >= contentLength)
        valueStream.setPresent(false);
    }
  }
}
