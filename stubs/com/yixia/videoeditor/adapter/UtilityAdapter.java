// Stand-in for the yixia video editor's native FFmpeg bridge: each command line is split as a shell would
// (double quotes group, a quoted piece joins the text next to it) and run by the host's `ffmpeg` program;
// FFmpegRun answers its exit code (-1 when it can't be started). Each input gets -noautorotate: the bridge
// handed the filters the frames as stored, and the callers turn them (transpose) themselves. ffmpeg 5.1 then
// still copies the source's rotation flag into an encoded output (a rotate=N tag takes only on a stream copy),
// so once ffmpeg has succeeded, an output given -metadata:s:v:0 rotate=N is copied once more (-c copy) with
// that tag, and the copy replaces it: the output carries the turn the command asked for.
package com.yixia.videoeditor.adapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UtilityAdapter {

	private static boolean sInitialized;

	public static boolean isInitialized() {
		return sInitialized;
	}

	public static void initFilterParser() {
		sInitialized = true;
	}

	public static void freeFilterParser() {
		sInitialized = false;
	}

	public static int FFmpegRun(String tag, String command) {
		List<String> args = new ArrayList<String>();
		StringBuilder word = null;
		boolean quoted = false;
		for (char c : command.toCharArray()) {
			if (!quoted && Character.isWhitespace(c)) {
				if (word != null) {
					args.add(word.toString());
				}
				word = null;
				continue;
			}
			if (word == null) {
				word = new StringBuilder();
			}
			if (c == '"') {
				quoted = !quoted;
			} else {
				word.append(c);
			}
		}
		if (word != null) {
			args.add(word.toString());
		}
		for (int i = args.size() - 1; i > 0; i--) {
			if ("-i".equals(args.get(i))) {
				args.add(i, "-noautorotate");
			}
		}
		int code = run(args);
		int i = args.indexOf("-metadata:s:v:0");
		if (code == 0 && i > 0 && i + 1 < args.size() && args.get(i + 1).startsWith("rotate=")) {
			File out = new File(args.get(args.size() - 1)), tmp = new File(out.getParentFile(), "." + out.getName());
			code = run(Arrays.asList("ffmpeg", "-i", out.getPath(), "-c", "copy", "-metadata:s:v:0", args.get(i + 1),
					"-y", tmp.getPath()));
			if (code == 0 && !tmp.renameTo(out)) {
				code = -1;
			}
		}
		return code;
	}

	private static int run(List<String> args) {
		try {
			Process p = new ProcessBuilder(args).redirectErrorStream(true)
					.redirectOutput(new File("/dev/null")).start();
			p.getOutputStream().close();
			return p.waitFor();
		} catch (Exception e) {
			return -1;
		}
	}
}
