/**
 * A sound manager built on the inherited SoundPlayer that keeps four fixed byte arrays: a main
 * theme and three jingles. loadTrack resets the player and hands the chosen arrays to addClip.
 * SoundManager.create stores a new MelodyPlayer as a SoundManager, so SoundPlayer is itself a
 * SoundManager subtype.
 */
class MelodyPlayer extends SoundPlayer 
{
/**
 * Only loadTrack reads these arrays, and it passes each one to addClip as is without interpreting
 * its contents.
 */
byte[] mainTheme=
{	
	2,	74,	58,	(byte)(0x80),	64,	12,	49,	(byte)(0xf7),	(byte)(0xd2),
	106,	4,	32,	66,	6,	(byte)(0xa0),	66,	4,	32,	106,	4,	32,	114,	4,	32,	98,	4,	32,	106,	4,	32,
	66,	4,	32,	78,	4,	32,	66,	4,	(byte)(0xe0),	66,	4,	32,	78,	4,	32,	78,	4,	32,
	(byte)(0xa2),	112,	33,	4,	(byte)(0x93),	(byte)(0x81),	8,	40,	(byte)(0x9c),	8,	65,	38,	(byte)(0xa0),
	66,	4,	32,	106,	4,	32,	66,	10,	39,	2,	16,	35,	2,	16,	73,	(byte)(0x88),	16,	(byte)(0x81),
	(byte)(0xa8),	16,	(byte)(0x81),	8,	16,	(byte)(0x82),	73,	(byte)(0xc0),	(byte)(0x84),	8,	64,	(byte)(0x9c),	8,	64,
	(byte)(0x84),	9,	(byte)(0xc0),	(byte)(0x84),	9,	(byte)(0xc0),	(byte)(0x84),	20,	78,	4,
	32,	(byte)(0x92),	112,	33,	4,	(byte)(0x93),	(byte)(0x81),	88,	22,	105,	86,	(byte)(0x93),	97,	(byte)(0x86),	(byte)(0x96),	105,	86,	26,	105,	(byte)(0x86),	(byte)(0x96),	97,
	(byte)(0xc6),	(byte)(0x9a),	105,	(byte)(0x96),	26,	(byte)(0x81),	(byte)(0xc8),	40,	(byte)(0x91),	8,	32,	(byte)(0xac),	12,	64,	(byte)(0xd4),	0,	0
}
;
byte[] jingleA=
	{
	2,	74,	58,	
	(byte)(0x80),		64,	0,	
	73,	35,	
	64,	0
};
byte[] jingleB=
	{
	2,	74,	58,	
	(byte)(0x80),		64,	0,	
	73,	48,	
	(byte)(0xc0),	0
};
byte[] jingleC=
	{
	2,	74,	58,	
(byte)		(0x80),		64,	
	1,	42,	35,	
	67,	(byte)(0x94),	35,
	67,	(byte)(0x94),	35,
	67,	(byte)(0x94),	35,
	67,	(byte)(0x94),	0
};

	/**
	 * reset() runs before any clip is added. Track 1 adds four clips, C twice. Other track
	 * numbers add nothing after the reset.
	 */
	void loadTrack(int track)
	{
		reset();
		switch (track)
		{
			case 0:
				addClip(mainTheme);
				break;
			case 1:
				addClip(jingleA);
				addClip(jingleB);
				addClip(jingleC);
				addClip(jingleC);
				break;
		}
	}
};
