package org.melnenor.image.bmp;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class contains methods to write a bitmap file.  The resultant bitmaps
 * will attempt to use the smallest pixel depth possible.  Images using 1
 * colour, 2 colours, up to 16 colours, up to 256 colours, or more are
 * supported.  Each image is counted by analysing the image.  If the total
 * number of colours is less than the maximum for that depth, the image is
 * saved with that depth.
 * <p>4 and 8 bit images are saved run-length compressed when possible.</p>
 */
public class BmpWriter {

    /**
     * True if status messages should be generated, false if they
     * should be suppressed.
     */
    protected static final boolean STATUS_MESSAGES = false;
    /**
     * Number of rows that pixels are grabbed from image at a time,
     * as rows are grabbed the colours in the picture are put into
     * a list.  The more rows grabbed at a time the more efficient,
     * but also the more memory used up!
     */
    protected static final int ROWS_GRABBED_AT_A_TIME = 75;

    /**
     * The output stream to write the image to.
     */
    protected static DataOutputStream out;

    /**
     * Top level public method to write bitmap of any type.
     * @param img the image to write as a BMP file
     * @param file Name of file to write
     */
    public static synchronized void write(Image img,String file) {
	// size of picture
	int width = img.getWidth(null);
	// A zero or negative size from getWidth/getHeight(null), for example an image that has not
	// loaded yet, gives empty arrays and no grab, so the file is written with a palette and no
	// pixel rows.
	int height = img.getHeight(null);
	// time of the last status message
	long startTime = 0L;

	// Grab all pixels from the image
	int pix[] = new int[width*height];
	// Holds one palette index per pixel. It is only valid while the picture has 256 colours or
	// fewer.
	byte[] bPix = new byte[width*height];
	// The palette never grows beyond 256 entries. The 257th distinct colour switches to the 24 bit
	// path instead.
	int colours[] = new int[256];

	// number of RGB colours
	int numColours = 0;

	// Fill up row by row but only if required
	for (int y=0;y<height;y+=ROWS_GRABBED_AT_A_TIME) {
	    // status message timing
	    if (System.currentTimeMillis() - startTime > 1000) {
		startTime = System.currentTimeMillis();
	    }

	    // Each band lands in pix at offset y*width with a scan size of width, so pix fills as one
	    // array of rows. The last band is shorter: for a height of 100, bands start at y=0 (75
	    // rows) and y=75 (25 rows).
	    PixelGrabber pg = new PixelGrabber(img, 0, y, width,
		Math.min(ROWS_GRABBED_AT_A_TIME, height-y),pix,y*width,width);

	    try {
		// got all pixels?
		if (!pg.grabPixels()) {
		    // Any failed band abandons the whole write and no file is created.
		    System.out.println(
			"BMPWriter Failed: Unable to get picture image");
		    return;
		}
	    } catch (InterruptedException e) {
		// didn't grab all pixels
		System.out.println(
		    "BMPWriter Failed: Unable to get picture image");
		return;
	    }
	} // grabbing all pixels

	// All pixels are in. Now establish the distinct colours of the picture.

	// For each pixel
	for (int y=0;y<height;y++)
	    for (int x=0;x<width;x++) {
		// only display the 16M colours possible
		final int p = 0x00ffffff & pix[y*width+x];

		// do we have this colour?
		int i = 0;
		// This is a linear search. If it ends with i == numColours, the colour has not been seen
		// before.
		for (i=0;i<numColours;i++) if (p == colours[i]) break;

		// check if we have too many colours
		if (i > 255) {
		    // screw the 8 bit format, pixels will be stored as an
		    // uncompressed 24 bit bitmap
		    bPix = null;
		    // This must come before the store below: with i at 256, colours[i] would be out of
		    // range. pix still holds every grabbed pixel at this point.
		    write24BitBMP(pix,width,height,file);
		    return;
		}

		// i is between 0 and 255 here. Indices above 127 become negative bytes, but only the low 8
		// bits are used later.
		bPix[y*width+x] = (byte)i; // store reference to colour
		if (i == numColours)
		    colours[numColours++] = p; // new colour found
	    } // for each pixel.

	// only need to worry about 8bit info now
	pix = null;

	// what type of BMP to save?
	if (numColours <= 2)
	    write1BitBMP(bPix, colours, width, height, file);
	else
	    if (numColours <= 16)
		write4BitBMP(bPix,colours,width,height,file);
	    else
		write8BitBMP(bPix, colours, width, height, file);
    }

    /**
     * Write out a 1 bit BMP.
     * @param pix the pixels to write
     * @param colours the colours to write
     * @param width the width of the image
     * @param height the height of the image
     * @param file the file name to write
     */
    protected static void write1BitBMP(byte[] pix, int colours[],
		  int width, int height, String file) {

	long startTime = 0;

	// Each row is padded to a multiple of 4 bytes. For a width of 10: (10+7)/8 = 2 bytes, extra =
	// 2, so each row is 4 bytes.
	int extra = (4 - ((width + 7) / 8) % 4) % 4;
	int imageSize = (((width + 7) / 8) + extra) * height;

	byte[] res = new byte[imageSize];

	// Scan through pixels. start from the UPPER left and move down
	// bitmaps are stored upside down ie lower line first
	int resPtr = 0;
	for (int y=0; y < height;y++) {
	    for (int x=0;x < width; x++) {
		// Reads the bottom row first, because a BMP with positive height is stored bottom up.
		int value = pix[(height -1 -y) * width+x];

		// The leftmost pixel goes in the most significant bit. OR-ing works only because a new
		// array starts at zero.
		res[resPtr] |= (value << (7 - (x % 8)));

		// Moves to the next byte after 8 pixels, or at the end of the row, so a partly filled last
		// byte is still kept.
		if ((x % 8 == 7) || (x == (width - 1)))
		    resPtr++;
	    }
	    // Round up to 4 bytes
	    for (int cnt = 0; cnt < extra; cnt++) {
		res[resPtr++] = 0;
	    }
	}

	// Always writes 2 palette entries. With a single colour, the second entry is the unused 0 left
	// in colours[1].
	writeBMPFile(file,imageSize,2,width,height,1,BI_RGB,colours,res);

    }

    /**
     * Write a 24 bit bitmap.
     * @param pix the pixels of the image to write
     * @param width width of the picture to write
     * @param height height of the picture to write
     * @param file the name of the file to write
     */
    protected static synchronized void write24BitBMP(int[] pix,
		 int width, int height, String file) {

	long startTime = 0;
	// the number of high order 0 bytes to add to make writing to disk
	// a multiple of 2 and 4 bytes
	int extra = (4 - ((width * 3) % 4)) % 4;
	int imageSize = ((width * 3) + extra) * height;
	byte[] res = new byte[imageSize];

	int resPtr = 0;
	// Scan through pixels. start from the UPPER left and move down
	// bitmaps are stored upside down ie lower line first
	for (int y=0; y < height;y++) {
	    for (int x=0;x < width; x++) {
		// The low byte of each grabbed pixel is blue, so the bytes come out in the blue, green,
		// red order that BMP stores.
		int value = pix[(height -1 -y) * width+x];
		// write blue, green & red bytes
		res[resPtr++] = (byte)(value & 0xff);
		res[resPtr++] = (byte)((value >> 8) & 0xff);
		res[resPtr++] = (byte)((value >> 16) & 0xff);
	    }
	    // Round up to 4 bytes
	    for (int cnt = 0; cnt < extra; cnt++) {
		res[resPtr++] = 0;
	    }
	}

	// BI_RGB is 0 and is passed as the colour count here, so no palette is written and pixel data
	// starts at offset 54.
	writeBMPFile(file,imageSize,BI_RGB,width,height,24,BI_RGB,null,res);
    }


    /**
     * Write out a 4 bit BMP.
     * @param pix the pixels to write
     * @param colours, colours to write
     * @param width the width of the picture to write
     * @param height the height of the picture to write
     * @param file the name of the file to write the picture to
     */
    protected static void write4BitBMP(byte[] pix, int colours[],
		  int width, int height, String file) {

	// An even x goes into the high nibble and an odd x into the low nibble.
	int shift[] = new int[]{4,0};

	long startTime = 0;

	// For a width of 5: 3 bytes, extra = 1, so each row is 4 bytes.
	int extra = (4 - ((width+1) / 2) % 4) % 4;
	int imageSize = (((width+1) / 2) + extra) * height;

	byte[] res = new byte[imageSize];

	// Scan through pixels. start from the UPPER left and move down
	// bitmaps are stored upside down ie lower line first
	int resPtr = 0;
	for (int y=0; y < height;y++) {
	    for (int x=0;x < width; x++) {
		int value = pix[(height -1 -y) * width+x];

		// Relies on res starting at zero, because each byte is built from two OR-ed nibbles.
		res[resPtr] |= (value << shift[x % 2]);

		if ((x % 2 == 1) || (x == (width - 1)))
		    resPtr++;
	    }
	    // Round up to 4 bytes
	    for (int cnt = 0; cnt < extra; cnt++) {
		res[resPtr++] = 0;
	    }
	}

	// now compress image
	byte[] smallBitmap = new byte[imageSize];

	// bytes per scanline
	int xWidth=(width+1)/2 + extra;
	// Compression below works on whole bytes, which means pairs of pixels, not on single pixels.
	int index=0;

	// for every line
	for(int y=0;y<height;y++) {

	    int x=0;

	    // walk along this line
	    while(x<(width+1)/2) {

		// save starting point
		int startX=x;

		boolean doneBlock=false;

		// is this part of the line a sequence of duplicates?
		while((!doneBlock)&&(x<((width+1)/2-4))) {
		    int r=y*xWidth + x;
		    if((res[r]==res[r+1])&&(res[r+1]==res[r+2])) {
			doneBlock=true;
			break;
		    }
		    x++;
		}

		// If no run is found, the rest of the line is copied as literal bytes.
		if(!doneBlock) {
		    x=(width+1)/2;
		}

		// job of copying compressed memory is hard.. check
		// edge of memory, falling back to an uncompressed bitmap
		while(x-startX>2) {
		    // The largest chunk is 2+127+1 = 130 bytes, plus 2 for end of line and 2 for end of
		    // bitmap. Keeping 300 bytes of headroom means smallBitmap never overflows; when it
		    // would, the uncompressed rows are written instead.
		    if(index+300>imageSize) {
			writeBMPFile(file,imageSize,16,width,height,4,BI_RGB,colours,
			    res);
			return;
		    }
		    
		    // copy unique elements
		    int bytePg = Math.min(x-startX,127);
		    smallBitmap[index++]=0;
		    // times 2 because 2 four bit pixels per byte
		    smallBitmap[index++]=(byte)(bytePg*2);
		    int pic = y*xWidth+startX;
		    for(int cnt=0;cnt<bytePg;cnt++) {
			smallBitmap[index++]=res[pic+cnt];
		    }
		    startX+=bytePg; 
		    // check if end of compressed scanlength, if not write 0x00
		    if(bytePg%2==1) smallBitmap[index++]=0x00;
		}
		// Anything left here is at most 2 bytes, or the start of the repeated run that was found,
		// and it is written as repeat runs below.
		x=startX;

		// are we at the end?
		if(x==(width+1)/2) break;
		    
		// find if this line is uniform?
		byte val = res[y*xWidth+x];
		boolean eq=true;
		x++;			
		// This loop breaks before x++ on a mismatch, so x stops at the first differing byte and
		// the run is at least 1 byte.
		for(;eq&&(x<(width+1)/2);x++) {
		    if(res[y*xWidth+x]!=val) {
			eq=false;
			break;
		    }
		}
		
		while(x!=startX) {
		    if(index+300>imageSize) {
			writeBMPFile(file,imageSize,16,width,height,4,BI_RGB,colours,res);
			return;
		    }

		    // copy uniformly colored element of scanline
		    int bytePg = Math.min(x-startX,127);
		    // times 2 because 2 four bit pixels per byte
		    smallBitmap[index++]=(byte)(bytePg*2);
		    smallBitmap[index++]=val;
		    startX+=bytePg; 
		}
	    } 

	    // write line separator
	    smallBitmap[index++]=0x00;
	    smallBitmap[index++]=0x00;
	} // compression of memory into smallBitmap[]


	// 0x00, 0x01 denotes end of image 
	smallBitmap[index++]=0x00;
	smallBitmap[index++]=0x01;

	// Passes the compressed length, not imageSize, because writeBMPFile writes exactly that many
	// bytes. The palette always has 16 entries, and any unused ones are 0.
	writeBMPFile(file,index,16,width,height,4,BI_COMPRESSED_RLE4,colours,
		     smallBitmap);
    }

    /**
     * Write out a 8 bit BMP.
     * @param pix the pixels to write
     * @param colours the colours to write
     * @param width the width of the image
     * @param height the height of the image
     * @param file the file name to write
     */
    protected static void write8BitBMP(byte[] pix, int colours[],
		      int width, int height, String file) {
	long startTime = 0;

	// For a width of 5: extra = 3, so each row is 8 bytes.
	int extra = (4 - width % 4) % 4;
	int imageSize = (width + extra) * height;
	byte[] res = new byte[imageSize];

	// Scan through pixels. start from the UPPER left and move down
	// bitmaps are stored upside down ie lower line first
	int resPtr = 0;
	for (int y=0; y < height;y++) {
	    for (int x=0;x < width; x++) {
		// res starts at zero, so OR-ing just stores the index. Sign extension is dropped when the
		// result is cast back to a byte.
		res[resPtr++] |= pix[(height - 1 - y) * width + x];
	    }
	    // Round up to 4 bytes
	    for (int cnt = 0; cnt < extra; cnt++) {
		res[resPtr++] = 0;
	    }
	}

        byte[] smallBitmap = new byte[imageSize];

	// bytes per scanline
	int xWidth=width+extra;
	int index=0;

	// for every line
	for(int y=0;y<height;y++) {

	    int x=0;

	    // walk along this line
	    while(x<width) {

		// save starting point
		int startX=x;

		boolean doneBlock=false;

		// is this part of the line a sequence of duplicates?
		while((!doneBlock)&&(x<(width-4))) {
		    int r=y*xWidth + x;
		    if((res[r]==res[r+1])&&(res[r+1]==res[r+2])) {
			doneBlock=true;
			break;
		    }
		    x++;
		}

		if(!doneBlock) {
		    x=width;
		}

		// job of copying compressed memory is hard.. check
		// edge of memory, falling back to an uncompressed bitmap
		while(x-startX>2) {
		    // The largest chunk is 2+255+1 = 258 bytes, plus 4 for the end markers, which still
		    // fits within the 300 byte headroom.
		    if(index+300>imageSize) {
			writeBMPFile(file,imageSize,256,width,height,8,BI_RGB,colours,res);
			return;
		    }

		    // copy unique elements
		    int bytePg = Math.min(x-startX,255);
		    smallBitmap[index++]=0;
		    // In 8 bit mode, the pixel count equals the byte count.
		    smallBitmap[index++]=(byte)bytePg;
		    int pic = y*xWidth+startX;
		    for(int cnt=0;cnt<bytePg;cnt++) {
		     	smallBitmap[index++]=res[pic+cnt];
		    }
		    startX+=bytePg; 
		    // check if end of compressed scanlength, if not write 0x00
		    if(bytePg%2==1) smallBitmap[index++]=0x00;
		}
		x=startX;

		// are we at the end?
		if(x==width) break;
		    
		// find if this line is uniform?
		byte val = res[y*xWidth+x];
		boolean eq=true;
		x++;			
		for(;eq&&(x<width);x++) {
		    if(res[y*xWidth+x]!=val) {
			eq=false;
			break;
		    }
		}

		// if here, we found something promising
		while(x!=startX) {
		    if(index+300>imageSize) {
			writeBMPFile(file,imageSize,256,width,height,8,BI_RGB,colours,res);
			return;
		    }
		    
		    // copy uniformly colored element of scanline
		    int bytePg = Math.min(x-startX,255);
		    smallBitmap[index++]=(byte)bytePg;
		    smallBitmap[index++]=val;
		    startX+=bytePg; 
		}
	    } // copy/compress this scanline

	    // write line separator
	    smallBitmap[index++]=0x00;
	    smallBitmap[index++]=0x00;
	} // compression of memory into smallBitmap[]


	// 0x00, 0x01 denotes end of image 
	smallBitmap[index++]=0x00;
	smallBitmap[index++]=0x01;

	// As in the 4 bit case, index is the real compressed length.
	writeBMPFile(file,index,256,width,height,8,BI_COMPRESSED_RLE8,colours,
		     smallBitmap);
    }




    /**
     * Write BMP file given all the information.
     * @param file the name of the file to write
     * @param imageSize the size of the image
     * @param colourCount the number of colours in the image
     * @param width the width of the image
     * @param height the height of the image
     * @param depth the depth of the image
     * @param compression the compression type of the pixel data
     * @param colours the colours of the image
     * @param pixelData the pixel data of the image
     */
    protected static void writeBMPFile(String file, int imageSize,
	   int colourCount, int width, int height, int depth,
	   int compression, int[] colours, byte[] pixelData) {
	// open the output file
	try {
	    // out is a single static field shared by writeInt and writeShort. writeBMPFile is not
	    // synchronized itself, so callers have to keep writes from overlapping.
	    out = new DataOutputStream(new FileOutputStream(file));
	} catch (IOException ioe) {
	    System.out.println(
	     "BMPWriter Failed: Unable to open \"" + file + "\" for writing");
	    return;
	}

	try {
	    // write out the various parts of the file
	    writeShort(0x4D42); // The letters "BM"
	    // File size is 54 header bytes (14 file header and 40 info header), plus pixel data, plus
	    // 4 bytes per palette entry.
	    writeInt(54 + imageSize + colourCount * 4);
	    writeShort(0);
	    writeShort(0);
	    // Offset of the pixel data. With 256 palette entries this is 54 + 1024 = 1078.
	    writeInt(54 + colourCount * 4);
	    writeInt(40);
	    writeInt(width);
	    // A positive height means rows are stored bottom up, which matches the reversed fill
	    // above.
	    writeInt(height);
	    writeShort(1);
	    writeShort(depth);
	    writeInt(compression);
	    writeInt(imageSize);
	    // 2835 pixels per metre is about 72 dots per inch (2835 / 39.37).
	    writeInt(2835); // Pixels per meter res
	    writeInt(2835); // Pixels per meter res
	    writeInt(colourCount);
	    writeInt(colourCount);

	    // Each palette entry is written as blue, green, red, then a zero byte.
	    for(int colours_i=0; colours_i < colourCount; colours_i++) {
		int b = colours[colours_i];

		out.writeByte(b & 0xff);
		out.writeByte(b >> 8 & 0xff);
		out.writeByte(b >> 16 & 0xff);
		out.writeByte(0);
	    }

	    // Writes exactly imageSize bytes, so the caller must pass the real data length.
	    out.write(pixelData, 0, imageSize);
	    out.close();
	    // Cleared so that finally does not close the stream a second time.
	    out = null;
	} catch (IOException e) {
	    System.out.println("BMPWriter Failed: " +
	      "An error occurred while" + "writing to \"" + file + "\"");
	} finally {
	    // Reached only after a write error. Closing here makes sure the file handle is released.
	    if (out != null) {
		try {
		    out.close();
		    out = null;
		} catch (IOException e) {
		}
	    }
	}
    }

    /**
     * Write an int (little endian).
     * @param number the number to write
     */
    protected static void writeInt(int number) throws IOException {
	// BMP fields are little endian. The masks remove the sign bits that >> copies in.
	out.writeByte(number & 0xff);
	out.writeByte(number >> 8 & 0xff);
	out.writeByte(number >> 16 & 0xff);
	out.writeByte(number >> 24 & 0xff);
    }

    /**
     * Write a short (little endian).
     * @param number the number to write
     */
    protected static void writeShort(int number) throws IOException {
	// Same little endian layout, using only the low 16 bits.
	out.writeByte(number & 0xff);
	out.writeByte(number >> 8 & 0xff);
    }


    // uncompressed types
    protected static final int BI_RGB=0;
    // run-length compressed pixels types
    protected static final int BI_COMPRESSED_RLE8=1;
    /**
     * These values go into the compression field of the info header.
     */
    protected static final int BI_COMPRESSED_RLE4=2;


}
