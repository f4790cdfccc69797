package QuavaRia;

/**
 * Write some bytes somewhere.
 */
interface ByteWriter
{
    /**
     * Write len bytes from the bytes array, starting at ofs.
     * @param bytes the bytes to write
     * @param ofs   the offset of the first byte to write
     * @param len   the number of bytes to write
     */
    void write(byte[] bytes, int ofs, int len);

    
	  /**
	   * Get the length of bytes written
	   * @return number of bytes written
	   */
  long getLength();
}
