package testsupport;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Runs the stand-in server (stubs/standin) for a test: on a copy of its data folder, on
 * 127.0.0.2 with ports the system chooses, with the app's LOGIN_CONFIG_URL pointed at it.
 */
public final class StandIn {

	private StandIn() {
	}

	public static StandInServer start() throws IOException {
		Path data = copyData(Files.createTempDirectory("standin"));
		StandInServer server = StandInServer.start(data.toFile(), data.resolve("standin.log").toFile(), "127.0.0.2", 0, 0);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("LOGIN_CONFIG_URL", "http://127.0.0.2:" + server.getHttpPort() + "/login_config.json");
		return server;
	}

	/**
	 * A copy of stubs/standin-data in the given folder, so that what a run changes (passwords,
	 * samples, answers) stays out of the repository's data.
	 */
	public static Path copyData(Path data) throws IOException {
		Path source = Paths.get("stubs/standin-data");
		try (Stream<Path> files = Files.walk(source)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Path copy = data.resolve(source.relativize(file).toString());
				if (!Files.isDirectory(copy)) {
					Files.copy(file, copy, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return data;
	}

	/**
	 * The server's log so far; unchecked, so that a condition of waitFor can read it.
	 */
	public static String log(StandInServer server) {
		File log = server.getLogFile();
		try {
			return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Runs the main looper until the condition holds, for at most 20 seconds.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("Timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
