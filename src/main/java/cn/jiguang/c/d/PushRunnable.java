/*
 * Runnable that hands one action and its extras to the owning i instance, choosing a path from
 * type, the result of cn.jiguang.c.b.b.c() and the owner's g_2 flag. The constructor captures all
 * state, and run reads it once and returns after the first branch that matches.
 */
package cn.jiguang.c.d;

import android.content.Context;
import android.os.Bundle;

final class PushRunnable implements Runnable {
	/**
	 * Two entries filled by the static initializer; run passes index 0 and index 1 as the two
	 * arguments of its final d.i call.
	 */
	private static final String[] STRINGS;
	final i owner;
	private Bundle extras;
	private String action;
	private Context context;
	/**
	 * A value of 1 takes the direct access$3000 path; any other value falls through to the
	 * remaining checks in run.
	 */
	private int type;

	// Decodes the obfuscated string table with a repeating five-value XOR key
	static {
		String[] decoded = new String[2];
		String encoded = "";
		int stage = -1;
		String[] result = decoded;
		int index = 0;
		outer: while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int pos;
			int skipDecode;
			if (length == 1) {
				pos = 0;
				skipDecode = 0;
			} else {
				pos = 0;
				skipDecode = 1;
			}
			while (true) {
				if (skipDecode == 0) {
					int keyPos = pos;
					char[] buffer = chars;
					while (true) {
						char c = buffer[pos];
						int key;
						switch (keyPos % 5) {
							case 0 : {
								key = 47;
								break;
							}
							case 1 : {
								key = 100;
								break;
							}
							case 2 : {
								key = 114;
								break;
							}
							case 3 : {
								key = 18;
								break;
							}
							default : {
								key = 84;
								break;
							}
						}
						// The key is picked by position modulo 5, so positions 0 and 5 share key
						// 47, and positions 1 and 6 share key 100.
						buffer[pos] = (char) (key ^ c);
						pos = keyPos + 1;
						if (length != 0) {
							break;
						}
						buffer = chars;
						keyPos = pos;
						pos = length;
					}
					skipDecode = 1;
					continue;
				}
				if (length <= pos) {
					String value = new String(chars).intern();
					// Stage starts at -1, so the first finished string goes into slot 0 and the
					// outer loop restarts for slot 1; stage 0 then stores slot 1 and leaves.
					switch (stage) {
						case 0 : {
							decoded[index] = value;
							break outer;
						}
						default : {
							decoded[index] = value;
							encoded = "";
							index = 1;
							decoded = result;
							stage = 0;
							continue outer;
						}
					}
				}
				skipDecode = 0;
			}
		}
		STRINGS = result;
	}

	public final void run() {
		if (this.type == 1) {
			i.access$3000(this.owner, this.action, this.extras);
			return;
		}
		if (cn.jiguang.c.b.b.c()) {
			i.access$3700(this.owner, this.context, this.action, this.extras);
			return;
		}
		// Reached only for types other than 1 when c() returns false; with g_2 true, access$3000
		// runs and then f.a().a is given the captured context.
		if (this.owner.g_2) {
			i.access$3000(this.owner, this.action, this.extras);
			f.a().a(this.context);
			return;
		}
		cn.jiguang.d.d.i(STRINGS[0], STRINGS[1] + this.owner.g_2);
	}

	public PushRunnable(i i2, Context context, String string, Bundle bundle, int n2) {
		this.owner = i2;
		this.action = string;
		this.extras = bundle;
		this.context = context;
		this.type = n2;
	}
}
