package cyrivan.itdivision.binusmobile.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * LZ-String codec, UTF-16 form: the file format of the offline web cache.
 * An LZW-like coding whose codes are written low bit first, 15 bits in each output char
 * (char value + 32), the output ending with a space.
 */
public class LZString {

	private static final int BITS_PER_CHAR = 15;
	private static final int CHAR_OFFSET = 32;

	public static String compressToUTF16(String uncompressed) {
		if (uncompressed == null)
			return "";
		// The trailing space is part of the format. Null becomes "" and gets no space.
		return compress(uncompressed) + " ";
	}

	public static String decompressFromUTF16(String compressed) {
		if (compressed == null || compressed.isEmpty())
			return "";
		// Returns "" when the data ends without an end code, and null for a code beyond the
		// dictionary.
		return decompress(compressed);
	}

	/** Compressor state: the output bits and the current code width. */
	private static class Writer {
		StringBuilder out = new StringBuilder();
		int val;
		int position;
		int numBits = 2;
		int enlargeIn = 2;

		/** Writes the low numBits bits of value, lowest first. */
		void write(int value, int numBits) {
			for (int i = 0; i < numBits; i++) {
				// Bits gather from the left, so the first bit written ends up highest in the char.
				val = (val << 1) | (value & 1);
				if (position == BITS_PER_CHAR - 1) {
					position = 0;
					// The offset keeps every char at 32 or above. 15 bits plus 32 never pass
					// 32799.
					out.append((char) (val + CHAR_OFFSET));
					val = 0;
				} else {
					position++;
				}
				value >>= 1;
			}
		}

		/** One more dictionary entry: codes get a bit wider when the current width is used up. */
		void countDown() {
			enlargeIn--;
			if (enlargeIn == 0) {
				// For example from numBits 2 and enlargeIn 2, two calls give numBits 3 with 4
				// entries left.
				enlargeIn = 1 << numBits;
				numBits++;
			}
		}

		/** Pads the last char with zero bits. */
		void flush() {
			// Always appends one more char, even when the last char just filled.
			while (true) {
				val <<= 1;
				if (position == BITS_PER_CHAR - 1) {
					out.append((char) (val + CHAR_OFFSET));
					break;
				}
				position++;
			}
		}
	}

	private static String compress(String uncompressed) {
		Map<String, Integer> dictionary = new HashMap<String, Integer>();
		Set<String> dictionaryToCreate = new HashSet<String>();
		Writer writer = new Writer();
		String w = "";
		// Codes 0, 1 and 2 mean: new 8 bit char, new 16 bit char, end of stream
		int dictSize = 3;

		for (int i = 0; i < uncompressed.length(); i++) {
			String c = String.valueOf(uncompressed.charAt(i));
			if (!dictionary.containsKey(c)) {
				dictionary.put(c, dictSize++);
				// A char is listed here until its literal has been written once.
				dictionaryToCreate.add(c);
			}
			String wc = w + c;
			if (dictionary.containsKey(wc)) {
				w = wc;
			} else {
				writeCode(writer, w, dictionary, dictionaryToCreate);
				// The pair gets its code only after w's code is written, in the order the decoder
				// rebuilds it.
				dictionary.put(wc, dictSize++);
				w = c;
			}
		}
		// Empty input writes no code, only the end code with 2 bits.
		if (!w.isEmpty())
			writeCode(writer, w, dictionary, dictionaryToCreate);

		writer.write(2, writer.numBits);
		writer.flush();
		return writer.out.toString();
	}

	/** Writes the code of w, sending its char first when w is a char not sent yet. */
	private static void writeCode(Writer writer, String w, Map<String, Integer> dictionary,
			Set<String> dictionaryToCreate) {
		// A char not sent yet goes as marker 0 plus 8 bits when below 256, else marker 1 plus 16
		// bits.
		if (dictionaryToCreate.contains(w)) {
			int code = w.charAt(0);
			if (code < 256) {
				writer.write(0, writer.numBits);
				writer.write(code, 8);
			} else {
				writer.write(1, writer.numBits);
				writer.write(code, 16);
			}
			// The literal adds an entry of its own, so it counts down once more.
			writer.countDown();
			dictionaryToCreate.remove(w);
		} else {
			writer.write(dictionary.get(w), writer.numBits);
		}
		// This count down matches the entry for the next pair. The decoder counts the same way, so
		// both widen codes at the same time.
		writer.countDown();
	}

	private static String decompress(String compressed) {
		List<String> dictionary = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
			dictionary.add("");
		// The first literal was read with 2 bits. After it the compressor is at 3 bits with 4
		// entries left, and this starts there.
		int enlargeIn = 4;
		int numBits = 3;
		StringBuilder result = new StringBuilder();

		Data data = Data.getInstance();
		data.string = compressed;
		data.val = nextValue(data, 0);
		// Bits are read from the top of each char, the order the writer filled them.
		data.position = 1 << (BITS_PER_CHAR - 1);
		data.index = 1;

		String c;
		switch (readBits(data, 2)) {
			case 0:
				c = String.valueOf((char) readBits(data, 8));
				break;
			case 1:
				c = String.valueOf((char) readBits(data, 16));
				break;
			// End code 2, or the unused value 3, as the first code means no content.
			default:
				return "";
		}
		dictionary.add(c);
		String w = c;
		result.append(c);

		while (true) {
			// Input used up without an end code gives "".
			if (data.index > compressed.length())
				return "";
			int code = readBits(data, numBits);
			switch (code) {
				case 0:
					dictionary.add(String.valueOf((char) readBits(data, 8)));
					code = dictionary.size() - 1;
					enlargeIn--;
					break;
				case 1:
					dictionary.add(String.valueOf((char) readBits(data, 16)));
					code = dictionary.size() - 1;
					enlargeIn--;
					break;
				case 2:
					return result.toString();
			}
			// A literal added an entry, so the width may grow before the entry is resolved.
			if (enlargeIn == 0) {
				enlargeIn = 1 << numBits;
				numBits++;
			}

			String entry;
			if (code < dictionary.size())
				entry = dictionary.get(code);
			else if (code == dictionary.size())
				entry = w + w.charAt(0);
			else
				return null;
			result.append(entry);

			dictionary.add(w + entry.charAt(0));
			enlargeIn--;
			w = entry;

			if (enlargeIn == 0) {
				enlargeIn = 1 << numBits;
				numBits++;
			}
		}
	}

	/** Reads numBits bits, lowest first. */
	private static int readBits(Data data, int numBits) {
		int bits = 0;
		for (int power = 1; power != 1 << numBits; power <<= 1) {
			int bit = data.val & data.position;
			data.position >>= 1;
			if (data.position == 0) {
				data.position = 1 << (BITS_PER_CHAR - 1);
				data.val = nextValue(data, data.index++);
			}
			if (bit != 0)
				bits |= power;
		}
		return bits;
	}

	/** The 15 bit value of the char at index; past the end reads as zero bits. */
	private static int nextValue(Data data, int index) {
		// Reading past the end yields zero bits, as the padding of the last char is zeros.
		if (index >= data.string.length())
			return 0;
		return data.string.charAt(index) - CHAR_OFFSET;
	}
}
