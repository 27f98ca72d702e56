/*
 * Carries column attributes as an attribute message of type 4. toBytes packs each set field into
 * the payload as a one-byte tag from 1 to 6 followed by an int, then lets the base class frame it.
 * fromBytes lets the base class unframe the message, then walks the payload tag by tag. A value of
 * -1 marks a field as unset, so it is not written and keeps -1 unless its tag is read.
 */
package MivoVel;

class ColumnMetadata extends AttributeMessage
{

	/**
	 * -1 means unset; only decimal digits and nullability have setters, and the other four fields
	 * are filled only by fromBytes.
	 */
	private int typeCode = -1;
	private int columnSize = -1;
	private int decimalDigits = -1;
	private int nullable = -1;
	private int ordinalPosition = -1;
	private int autoIncrement = -1;

	public int getTypeCode()
	{
		return typeCode;
	}

	public int getColumnSize()
	{
		return columnSize;
	}

	public int getDecimalDigits()
	{
		return decimalDigits;
	}

	public int getNullable()
	{
		return nullable;
	}

	public int getOrdinalPosition()
	{
		return ordinalPosition;
	}

	public int getAutoIncrement()
	{
		return autoIncrement;
	}

	public void setDecimalDigits(int v)
	{
		this.decimalDigits = v;
	}

	public void setNullable(int v)
	{
		this.nullable = v;
	}

	public boolean hasFlag()
	{
		int flag = getFlags();
		// Tests bit 0x01 of the base-class flags; setFlag ORs in the same bit and leaves the other
		// bits as they were.
		return (flag & 0x01) == 0x01;
	}

	public void setFlag()
	{
		int flag = getFlags();
		setFlags(flag | 0x01);
	}

	@Override
	public byte[] toBytes()
	{
		SshBufferWriter bw = new SshBufferWriter();
		if (typeCode != -1)
		{
			bw.writeByte(0x01);
			bw.writeInt(typeCode);
		}
		if (columnSize != -1)
		{
			bw.writeByte(0x02);
			bw.writeInt(columnSize);
		}
		if (decimalDigits != -1)
		{
			bw.writeByte(0x03);
			bw.writeInt(decimalDigits);
		}
		if (nullable != -1)
		{
			bw.writeByte(0x04);
			bw.writeInt(nullable);
		}
		if (ordinalPosition != -1)
		{
			bw.writeByte(0x05);
			bw.writeInt(ordinalPosition);
		}
		if (autoIncrement != -1)
		{
			bw.writeByte(0x06);
			bw.writeInt(autoIncrement);
		}

		// Type and payload must be set before super.toBytes, which serializes them.
		setType(4);
		setData(bw.toByteArray());

		return super.toBytes();
	}

	@Override
	public void fromBytes(byte[] bs)
	{
		super.fromBytes(bs);

		SshBufferWriter bw = new SshBufferWriter(getData());
		while (bw.available() > 0)
		{
			int att = bw.readByte();
			switch (att)
			{
				case 1:
					this.typeCode = bw.readInt();
					break;
				case 2:
					this.columnSize = bw.readInt();
					break;
				case 3:
					this.decimalDigits = bw.readInt();
					break;
				case 4:
					this.nullable = bw.readInt();
					break;
				case 5:
					this.ordinalPosition = bw.readInt();
					break;
				case 6:
					this.autoIncrement = bw.readInt();
					break;
				default:
					// An unknown tag still consumes an int, so the reader stays aligned with the
					// next tag.
					bw.readInt();
			}
		}
	}
}
