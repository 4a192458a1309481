package tv.v51.android.lib.cutaudio;

/**
 * WavHeader
 * Generate and save the audio header part as a byte array.
 * 
 */
public class WavHeader {
	
	private int sampleRate;
	private int channels;
	private int sampleCount;
	private int blockAlign;
	
	private byte[] header;

	
	/**
	 * Constructor.
	 * 
	 * @param sampleRate
	 * @param channels
	 * @param sampleCount
	 */
	public WavHeader(int sampleRate, int channels, int sampleCount) {
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.sampleCount = sampleCount;
		this.blockAlign = this.channels * 2;
		this.header = null;
		buildHeader();
	}
	
	
	/**
	 * Get the audio header.
	 * 
	 * @return
	 */
	public byte[] getHeader() {
		return this.header;
	}
	
	
	/**
	 * Create a header as a byte array.
	 * 
	 * @param sampleRate
	 * @param channels
	 * @param sampleCount
	 */
	public static byte[] createHeader(int sampleRate, int channels, int sampleCount) {
		return (new WavHeader(sampleRate, channels, sampleCount)).header;
	}

	
	/**
	 * Print the wav header.
	 * 
	 * @return
	 */
	@Override
	public String toString() {
		String out = "";
		if (this.header != null) {
			int i = 0;
			for (byte b : this.header) {
				boolean newLine = (i > 0 && (i % 32 == 0));
				boolean space = (i > 0 && (i % 4 == 0) && !newLine);
				if (newLine) {
					out += "\n";
				}
				if (space) {
					out += " ";
				}
				out += String.format("", b);
				i += 1;
			}
		}
		return out;
	}
	
	
	/**
	 * Build the header.
	 * 
	 * */
	private void buildHeader() {
		byte[] header = new byte[44];

        // chunk id
        byte[] chunkId = new byte[] {'R', 'I', 'F', 'F'};
        System.arraycopy(chunkId, 0, header, 0, 4);

        // chunk size
        int chunkSize = 36 + this.sampleCount * this.blockAlign;
        header[4] = (byte)(chunkSize & 0xff);
        header[5] = (byte)((chunkSize >> 8) & 0xff);
        header[6] = (byte)((chunkSize >> 16) & 0xff);
        header[7] = (byte)((chunkSize >> 24) & 0xff);
        
        // riff type
        byte[] riffType = new byte[] {'W', 'A', 'V', 'E'};
        System.arraycopy(riffType, 0, header, 8, 4);
        
        // format chunk id
        byte[] formatChunkId = new byte[] {'f', 'm', 't', ' '};
        System.arraycopy(formatChunkId, 0, header, 12, 4);

        // format size
        byte[] formatChunkSize = new byte[] {16, 0, 0, 0};
        System.arraycopy(formatChunkSize, 0, header, 16, 4);
        
        // audio format
        byte[] audioFormat = new byte[] {1, 0};
        System.arraycopy(audioFormat, 0, header, 20, 2);
        
        // channels
        header[22] = (byte)(this.channels & 0xff);
        header[23] = (byte)((this.channels >> 8) & 0xff);
        
        // sample rate
        header[24] = (byte)(this.sampleRate & 0xff);
        header[25] = (byte)((this.sampleRate >> 8) & 0xff);
        header[26] = (byte)((this.sampleRate >> 16) & 0xff);
        header[27] = (byte)((this.sampleRate >> 24) & 0xff);
        
        // byte rate
        int byteRate = this.sampleRate * this.blockAlign;
        header[28] = (byte)(byteRate & 0xff);
        header[29] = (byte)((byteRate >> 8) & 0xff);
        header[30] = (byte)((byteRate >> 16) & 0xff);
        header[31] = (byte)((byteRate >> 24) & 0xff);
        
        // block align
        header[32] = (byte)(this.blockAlign & 0xff);
        header[33] = (byte)((this.blockAlign >> 8) & 0xff);
        
        // bits per sample
        byte[] bitsPerSample = new byte[] {16, 0};
        System.arraycopy(bitsPerSample, 0, header, 34, 2);
        
        // data chunk id
        byte[] dataChunkId = new byte[] {'d', 'a', 't', 'a'};
        System.arraycopy(dataChunkId, 0, header, 36, 4);
        
        // data size
        int dataSize = this.sampleCount * this.blockAlign;
        header[40] = (byte)(dataSize & 0xff);
        header[41] = (byte)((dataSize >> 8) & 0xff);
        header[42] = (byte)((dataSize >> 16) & 0xff);
        header[43] = (byte)((dataSize >> 24) & 0xff);
        
        this.header = header;
	}
}
