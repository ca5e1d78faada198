/*
 * Exercises DigestUtils by hashing a long Chinese paragraph with MD5, a digit string with SHA1,
 * and the empty string with RIPEMD at four output widths, then prints each returned string.
 */
package org.melnenor.security.test.digest;

import org.melnenor.security.crypto.digest.DigestUtils;

public class TestDigestUtils {

  public static void main(String argv[])
	{
		String md5value=DigestUtils.MD5("现在我也可以很负责任的说，当初我的批判对象，实在是过广了。OO的领域其实非常的大，而我对于OO的了解，却始终不出Java、C++的范围。当王磊跟我谈起Pure OO的鼻祖SmallTalk的时候，我还是只是懵懵懂懂的感到，这不过是一个相当古怪逻辑的OO，跟现在的主流OO，不可同日而语。 "
																		+ "　　后来才逐渐理解到，我所向OO开的跑，90%只应该打在Static Type OO的身上。当初夸下了海口，如今只能羞愧万分，还是学习得不够多啊！ "
																		+ "　　特意抄录一段devfan的重量级马后炮，以自我警醒：");
		String sha1value=DigestUtils.SHA1("2222222222222");
		// The second argument chooses the RIPEMD output size in bits. All four calls hash the same
		// empty input, so only the width changes between them.
		String ripemd128value=DigestUtils.RIPEMD("",128);
		String ripemd160value=DigestUtils.RIPEMD("",160);
		String ripemd256value=DigestUtils.RIPEMD("",256);
		String ripemd320value=DigestUtils.RIPEMD("",320);
		System.out.println("md5结果："+md5value);
		System.out.println("sha1结果："+sha1value);
		System.out.println("ripemd128value=" + ripemd128value);
		System.out.println("ripemd160value=" + ripemd160value);
		System.out.println("ripemd256value=" + ripemd256value);
		System.out.println("ripemd320value=" + ripemd320value);
		
	}
}
