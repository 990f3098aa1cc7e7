import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A frame set loaded either from a single PNG or from a packed format whose frames are rebuilt
 * into PNGs at load time. A flipped instance shares its parent's frames.
 */
public class Jamai {

    /** number of frames */
    public int frameCount;

    /** x offset of each frame */
    public short[] xOffsets;

    /** x offset of mirrored frame */
    public short[] mirroredXOffsets;

    /** y offset of each frame */
    public short[] yOffsets;

    /** frames (could be null) */
    public Image[] frames;

    /** frame data */
    public short[] frameData;

    /** frame width */
    public int width;

    /** frame height */
    public int height;

    /** raw PLTE chunk data */
    public byte[] rawData;

    /**
     * reads <code>len</code> bytes from the input stream into the supplied buffer
     * at <code>offset</code>. a length of <code>0</code> means the length of the
     * buffer.
     *
     */
    public static void readFully(final InputStream source, final byte[] readBuffer,
                                 int offset, int len) {
        // Errors and end of stream are swallowed, so the buffer can come back partly filled.
        try {

            int bytesRead = 0;

            if (len == 0) {
                len = readBuffer.length;
            }

            // A short read advances offset and shrinks len until the full count arrives.
            while ((bytesRead = source.read(readBuffer, offset, len)) != -1) {
                if (bytesRead == len) {
                    return;
                }

                offset += bytesRead;
                len -= bytesRead;
            }
        } catch (final Exception e) {
        }
    }

    /**
     * reads palette data from a resource. the first byte read gives the number
     * of entries, three bytes each. if <code>customPLTE</code> is
     * <code>false</code>, the header bytes around that count are skipped.
     */
    public static byte[] readResourceBytes(final String path, final boolean customPLTE) {

        byte[] buffer = null;

        try {

            // If the resource is missing, the exception leaves buffer as null and null is
            // returned.
            final InputStream source = path.getClass().getResourceAsStream(path);

            if (!customPLTE) {
                source.skip(4);
            }

            // Each entry is three bytes, so a count of 5 gives a 15-byte buffer. The count is a
            // single byte, so 0 stands for a full 256-entry palette.
            final int count = source.read();
            final int bufferSize = (count == 0 ? 256 : count) * 3;
            if (!customPLTE) {
                source.skip(8);
            }

            buffer = new byte[bufferSize];

            readFully(source, buffer, 0, 0);
            source.close();

        } catch (final Exception e) {
        }

        return buffer;
    }

    /*-------------- Constructor to create a new frame set from the current one ----------*/



    /**
     * Creates flipped frames according to <code>flipped</code>.
     *
     * @param src     the source object to load from
     * @param flipped is the new object a flipped frame set?
     */
    public Jamai(final Jamai src, final boolean flipped) {
        // A flipped set loads nothing itself. draw reads every frame and offset from the parent.
        parent = src;
        this.flipped = flipped;
    }

    public Jamai(final String path, final int flags, final byte[] pngPalette, final byte[] filterFrames) {
        try {
            /*--------- If the sprite path doesn't end in .png, i.e. use own sprite format ------*/
            if (!path.endsWith(".png")) { // custom format
                final InputStream source = path.getClass().getResourceAsStream(path);
                byte[] data = new byte[4];
                readFully(source, data, 0, 0);

                if (data[0] != 'J' || data[1] != 'I' || data[2] != 'Z') {
                    source.close();
                    throw new Exception();
                }

                // These flags are static, so they hold the values of whichever file was read last.
                // buildImage reads them while frames are built.
                flipHorizontal = (data[3] & 0x1) != 0;

                is4Bit = (data[3] & 0x10) != 0;
                final boolean displayOnly = (data[3] & 0x4) != 0;

                if (pngPalette == null) {
                    if (!displayOnly) {

                        int paletteSize = source.read();

                        // The count is a single byte, so 0 stands for a full 256-entry palette.
                        if (paletteSize == 0) {
                            paletteSize = 256;
                        }

                        // Room for a complete PLTE chunk: 4 length bytes, 4 type bytes, the
                        // entries, and a 4-byte CRC.
                        rawData = new byte[8 + (paletteSize * 3) + 4];

                        readFully(source, rawData, 0, 0);
                    }
                } else {
                    rawData = new byte[8 + pngPalette.length + 4];
                    writeInt(rawData, 0, pngPalette.length);
                    rawData[4] = 'P';
                    rawData[5] = 'L';
                    rawData[6] = 'T';
                    rawData[7] = 'E';

                    System.arraycopy(pngPalette, 0, rawData, 8, pngPalette.length);
                    // The PNG CRC covers the chunk type and data, which is bytes 4 up to the end
                    // of the palette.
                    writeInt(rawData, 8 + pngPalette.length, crc32(rawData, 4, 8 + pngPalette.length));

                    if (!displayOnly) {
                        // The file's own palette chunk is skipped so the stream lands on the frame
                        // header. A count of 0 stands for 256 entries here too.
                        final int count = source.read();
                        source.skip(8 + ((count == 0 ? 256 : count) * 3) + 4);
                    }
                }

                // Width and height are 16-bit little-endian values.
                width = source.read() & 0xff;
                width |= (source.read() & 0xff) << 8;

                height = source.read() & 0xff;
                height |= (source.read() & 0xff) << 8;

                frameCount = source.read() & 0xff;

                xOffsets = new short[frameCount];
                mirroredXOffsets = new short[frameCount];
                yOffsets = new short[frameCount];
                frameData = new short[frameCount];

                frames = new Image[frameCount];

                for (int i = 0; i < frameCount; i++) {
                    xOffsets[i] = (short) (source.read() & 0xff);
                    xOffsets[i] |= (short) ((source.read() & 0xff) << 8);

                    yOffsets[i] = (short) (source.read() & 0xff);
                    yOffsets[i] |= (short) ((source.read() & 0xff) << 8);

                    final int frameWidth = (source.read() & 0xff) | ((source.read() & 0xff) << 8);
                    final int frameHeight = (source.read() & 0xff) | ((source.read() & 0xff) << 8);

                    // A zero-sized frame has no pixel data in the stream. Its image stays null, so
                    // draw skips it.
                    if ((frameWidth <= 0) || (frameHeight <= 0)) {
                        continue;
                    }

                    frameData[i] = (short) (source.read() & 0xff);
                    frameData[i] |= (short) ((source.read() & 0xff) << 8);

                    int frameFlags = flags;
                    final short frameInfo = (short) ((source.read() & 0xff) | ((source.read() & 0xff) << 8));

                    if ((frameInfo & 0x1) != 0) {
                        frameFlags |= 0x4; // no transparency chunk
                    }

                    if ((frameInfo & 0x2) != 0) {
                        // frame repeats an earlier one
                        final int reference = source.read() & 0xff;
                        // The reference must point to an earlier frame, otherwise this copies
                        // null.
                        frames[i] = frames[reference];
                    } else {
                        boolean frameExists = true;

                        if (filterFrames != null) {
                            frameExists = false;
                            for (int j = 0; j < filterFrames.length; j++) {
                                if (filterFrames[j] == i) {
                                    frameExists = true;
                                    break;
                                }
                            }
                        }

                        // Every frame is decoded even when the filter drops it, because decoding
                        // is what moves the stream past that frame's bytes.
                        frames[i] = buildImage(source, frameWidth, frameHeight, frameFlags);

                        if (!frameExists) {
                            frames[i] = null;
                        }
                    }

                    // A repeated frame carries its own offsets and size, so it is mirrored too.
                    if (flipHorizontal && ((flags & 0x1) != 0)) {
                        xOffsets[i] = (short) (width - xOffsets[i] - frameWidth);
                    }

                    // Example: width 64, xOffset 10 and frameWidth 20 give a mirrored offset
                    // of 34.
                    mirroredXOffsets[i] = (short) (width - xOffsets[i] - frameWidth);
                }
                source.close();

            } else { // Normal PNG

                frameCount = 1;
                xOffsets = new short[1];
                xOffsets[0] = 0;
                yOffsets = new short[1];
                yOffsets[0] = 0;
                frames = new Image[1];

                try {
                    /*------------ Creation of image using library call ----------*/
                    frames[0] = Image.createImage(path);
                    // Calculate width and height automatically
                    width = frames[0].getWidth();
                    height = frames[0].getHeight();

                } catch (final Exception e) {
                }
            }
        } catch (final Exception e) {
        }

        // The palette is only needed while frames are built.
        rawData = null;
    }

    /** did the source denote 4-bit data? */
    public static boolean is4Bit = false;


    private boolean flipped = false;
    /** reference to the parent, if this is a flipped object */
    private Jamai parent = null;

    /**
     * writes an int to a buffer.
     *
     * @param buf    the buffer to write to
     * @param offset the location
     * @param val    the value to write
     */
    public static void writeInt(final byte[] buf, int offset, final int val) {
        // Big-endian order, as PNG lengths and CRCs require.
        buf[offset++] = (byte) (val >> 24);
        buf[offset++] = (byte) (val >> 16);
        buf[offset++] = (byte) (val >> 8);
        buf[offset] = (byte) val;
    }

    /**
     * calculates the CRC of segments of raw data.
     *
     * @param data the data to verify
     * @param init initial index
     * @param end  ending index
     */
    public static int crc32(final byte[] data, final int init, final int end) {

        long c;
        final long table[] = new long[256];
        long poly;
        int i;

        // The standard reflected CRC-32 table is rebuilt on every call.
        for (i = 0; i < 256; i++) {
            poly = 0xEDB88320L;
            c = i;
            for (int k = 8 - 1; k >= 0; k--) {
                if ((c & 1) == 0L) {
                    c >>= 1;
                } else {
                    c = poly ^ (c >> 1);
                }
            }
            table[i] = c;
        }

        i = init;
        c = 0xFFFFFFFFL; // crc

        while (i < end) {
            c = table[(int) ((c ^ data[i]) & 0xFFL)] ^ (c >> 8);
            i++;
        }

        return (int) (c ^ 0xffffffff);
    }

    /* ---- JAMAI METHODS ---- */

    /**
     * rebuilds a PNG image from the stored palette chunk and the frame's
     * stored-deflate pixel data read from the source.
     *
     * @param source      the source data
     * @param frameWidth  width of the frame
     * @param frameHeight height of the frame
     * @param frameFlags  flags for this frame
     * @return the built image, or <code>null</code> on failure
     */
    public final Image buildImage(final InputStream source, final int frameWidth, final int frameHeight, final int frameFlags) {
        Image image = null;

        try {

            // The sizes are: 33 for the signature and IHDR, the whole PLTE chunk, 4 + 4 + 2 + 5 +
            // pixel rows + 4 + 4 for IDAT, and 12 for IEND.
            int pngSize = (8 + 8 + 13 + 4) /* signature, IHDR */ + rawData.length /* PLTE */
                    + (4 + 4 + 7 + (frameHeight * (frameWidth + 1)) + 4 + 4) /* IDAT */ + (4 + 4 + 4) /* IEND */;
            if ((frameFlags & 0x4) == 0) {
                // A one-byte tRNS chunk takes 4 + 4 + 1 + 4 bytes.
                pngSize += 13; // tRNS
            }

            final byte[] pngData = new byte[pngSize];
            int pngIndex = 0;

            // -- PNG file signature
            pngData[pngIndex++] = (byte) 0x89;
            pngData[pngIndex++] = 0x50;
            pngData[pngIndex++] = 0x4E;
            pngData[pngIndex++] = 0x47;
            pngData[pngIndex++] = 0x0D;
            pngData[pngIndex++] = 0x0A;
            pngData[pngIndex++] = 0x1A;
            pngData[pngIndex++] = 0x0A;

            // ** HEADER/IHDR
            writeInt(pngData, pngIndex, 13);
            pngIndex += 4;
            // chunk name
            pngData[pngIndex++] = 0x49;
            pngData[pngIndex++] = 0x48;
            pngData[pngIndex++] = 0x44;
            pngData[pngIndex++] = 0x52;
            writeInt(pngData, pngIndex, frameWidth);
            pngIndex += 4;
            writeInt(pngData, pngIndex, frameHeight);
            pngIndex += 4;
            // BIT DEPTH
            pngData[pngIndex++] = 8;
            // COLOR TYPE: indexed
            pngData[pngIndex++] = 3;
            // COMPRESSION TYPE
            pngData[pngIndex++] = 0;
            // FILTER TYPE
            pngData[pngIndex++] = 0;
            // INTERLACE TYPE
            pngData[pngIndex++] = 0;
            // CRC
            writeInt(pngData, pngIndex, crc32(pngData, 12, pngIndex));
            // The IHDR CRC starts at byte 12, past the signature and the length field.
            pngIndex += 4;

            // ** PLTE SECTION - amount of bytes in raw data
            System.arraycopy(rawData, 0, pngData, pngIndex, rawData.length);
            pngIndex += rawData.length;

            // transparency chunk, unless the frame flags skip it
            if ((frameFlags & 0x4) == 0) {
                // A single alpha byte of 0 makes palette index 0 fully transparent.
                writeInt(pngData, pngIndex, 1);
                pngIndex += 4;

                pngData[pngIndex++] = 't';
                pngData[pngIndex++] = 'R';
                pngData[pngIndex++] = 'N';
                pngData[pngIndex++] = 'S';

                pngData[pngIndex++] = (byte) '\0';

                writeInt(pngData, pngIndex, 1088870502);
                pngIndex += 4;
            }

            // ** IDAT SECTION

            writeInt(pngData, pngIndex, (2 + 5 + (frameHeight * (frameWidth + 1)) + 4));
            // The IDAT payload is a 2-byte zlib header, a 5-byte stored block header, the rows,
            // and a 4-byte Adler-32.
            pngIndex += 4;

            // chunk name
            pngData[pngIndex++] = 0x49;
            pngData[pngIndex++] = 0x44;
            pngData[pngIndex++] = 0x41;
            pngData[pngIndex++] = 0x54;

            // Modified FCHECK compression header
            pngData[pngIndex++] = 0x78;
            pngData[pngIndex++] = (byte) 0xDA;

            // A stored, uncompressed final deflate block. LEN is 16 bits, so (frameWidth + 1) *
            // frameHeight must not exceed 65535.
            pngData[pngIndex++] = 1 /* final block */;
            final int length = (frameHeight * (frameWidth + 1));

            pngData[pngIndex++] = (byte) (length & 0xFF);
            pngData[pngIndex++] = (byte) ((length >> 8) & 0xff);

            // NLEN is the one's complement of LEN, little-endian like LEN.
            final int nlength = 0xffff - length;

            pngData[pngIndex++] = (byte) (nlength & 0xFF);
            pngData[pngIndex++] = (byte) ((nlength >> 8) & 0xff);

            // the stored deflate data
            if (is4Bit) {
                // Two pixels per byte. For a 2x3 frame, 9 bytes become nlen = 5 packed bytes,
                // which unpack to 10. The spare byte is later overwritten by the checksum.
                final int nlen = (((frameWidth + 1) * frameHeight) + 1) / 2;

                readFully(source, pngData, pngIndex, nlen);

                // unpack the nibbles from the back so no packed byte is overwritten before it is read
                int packedIndex = pngIndex + nlen - 1;
                int unpackedIndex = pngIndex + nlen * 2 - 1;
                for (int i = nlen - 1; i >= 0; i--) {
                    final byte val = pngData[packedIndex--];
                    pngData[unpackedIndex--] = (byte) (val & 0xf);
                    pngData[unpackedIndex--] = (byte) ((val >> 4) & 0xf);
                }
            } else {
                readFully(source, pngData, pngIndex, (frameWidth + 1) * frameHeight);
            }

            int offset = 0;

            // Mirroring changes the row bytes, so the checksums stored for the unmirrored data no
            // longer fit.
            if (flipHorizontal && ((frameFlags & 0x1) != 0)) {
                // mirror each row in place
                int initialIndex = pngIndex + 1; // skip filter byte

                for (int y = 0; y < frameHeight; y++) {

                    int currIndex = initialIndex;
                    int endIndex = initialIndex + frameWidth - 1;

                    for (int x = 0; x < frameWidth / 2; x++) {

                        final byte val = pngData[currIndex];
                        pngData[currIndex++] = pngData[endIndex];
                        pngData[endIndex--] = val;
                    }

                    initialIndex += ((frameWidth + 1));
                }

                offset += 8; // bytes to skip before the checksums
            }

            pngIndex = (pngIndex + ((frameWidth + 1) * frameHeight));

            // When the file supports flipping it stores two 8-byte checksum sets. Mirrored frames
            // skip the first set and copy the second. Otherwise the first set is copied and the
            // second is skipped, so 16 bytes are consumed either way.
            for (int i = 0; i < offset; i++) {
                source.read();
            }

            // copy the trailing checksums from the source
            readFully(source, pngData, pngIndex, 4);
            pngIndex += 4;
            readFully(source, pngData, pngIndex, 4);
            pngIndex += 4;

            // skip the bytes not already skipped before the checksums
            for (int i = 0; i < (flipHorizontal ? 8 : 0) - offset; i++) {
                source.read();
            }

            // IEND chunk
            writeInt(pngData, pngIndex, 0);
            pngIndex += 4;

            pngData[pngIndex++] = 0x49;
            pngData[pngIndex++] = 0x45;
            pngData[pngIndex++] = 0x4E;
            pngData[pngIndex++] = 0x44;

            // IEND has no data, so its CRC is a constant.
            writeInt(pngData, pngIndex, 0xAE426082);

            image = Image.createImage(pngData, 0, pngData.length);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }

        return image;
    }

    /**
     * draws a frame to the specified coordinates
     *
     * @param g graphics object
     *
     * @param frame frame number
     *
     * @param offX x location
     *
     * @param offY y location
     */
    public final void draw(final Graphics g, final int frame, final int offX, final int offY) {
        Image toDraw;
        Jamai src = (parent != null) ? parent : this;

        try {
            // An out-of-range frame throws and is swallowed, so nothing is drawn.
            if ((toDraw = src.frames[frame]) == null) {
                return;
            }

            final int xOffset = src.xOffsets[frame];
            final int yOffset = src.yOffsets[frame];

            if (flipped) {
                // mirrored frames use the mirrored x offset
                final int flippedXOffset = src.mirroredXOffsets[frame];
                // The mirrored offset keeps the flipped frame in the same box as the unflipped
                // one.
                g.drawRegion(toDraw, 0, 0, toDraw.getWidth(), toDraw.getHeight(),
                        Sprite.TRANS_MIRROR, offX + flippedXOffset, offY + yOffset, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(toDraw, offX + xOffset, offY + yOffset, Graphics.TOP | Graphics.LEFT);
            }
        } catch (final Exception e) {
        }
    }

    /**
     * draws a clipped frame to the specified coordinates
     *
     * @param g       graphics object
     * @param frame   frame number
     * @param offX    x location
     * @param offY    y location
     * @param clipX   clip x location
     * @param clipY   clip y location
     * @param clipW   clip width
     * @param clipH   clip height
     * @param saveW   save screen width
     * @param saveH   save screen height
     */
    public final void drawClipped(final Graphics g, final int frame, final int offX, final int offY, final int clipX,
                                  final int clipY, final int clipW, final int clipH, final int saveW, final int saveH) {
        try {
            Image toDraw;
            Jamai src = (parent != null) ? parent : this;

            if ((toDraw = src.frames[frame]) == null) {
                return;
            }

            final int xPixelsOffset = src.xOffsets[frame];
            final int yPixelsOffset = src.yOffsets[frame];

            if (!flipped) {
                // The frame is placed so that its point (clipX, clipY) lands at offX, offY,
                // showing a clipW by clipH window.
                g.setClip(offX, offY, clipW, clipH);

                // Take xOffset of frame into account and offset by clipping area
                g.drawImage(toDraw, offX - clipX + xPixelsOffset, offY - clipY + yPixelsOffset,
                        Graphics.TOP | Graphics.LEFT);
                // The clip is reset to the full saveW by saveH area, not to whatever clip was set
                // before the call.
                g.setClip(0, 0, saveW, saveH);
            } else {
                g.setClip(offX, offY, clipW, clipH);

                // drawn as draw draws a flipped frame: mirrored, at the mirrored x offset
                g.drawRegion(toDraw, 0, 0, toDraw.getWidth(), toDraw.getHeight(), Sprite.TRANS_MIRROR,
                        offX - clipX + src.mirroredXOffsets[frame], offY - clipY + yPixelsOffset,
                        Graphics.TOP | Graphics.LEFT);

                g.setClip(0, 0, saveW, saveH);
            }
        } catch (final Exception e) {
        }
    }

    /** flag to indicate whether to flip the resources horizontally on extraction */
    public static boolean flipHorizontal = false;
}
