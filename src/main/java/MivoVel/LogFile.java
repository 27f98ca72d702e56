package MivoVel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

/**
 * The Logfile: each message up to the Verbosity level appended as a line with its time and level.
 */
public class LogFile implements LogListener {
  private final String path;
  private final int verbosity;

  public LogFile(String path, int verbosity) {
    this.path = path;
    this.verbosity = verbosity;
  }

  @Override
  public synchronized void onMessage(String level, String text) {
    if (StringUtils.parseInt(level, 1) <= verbosity) {
      try {
        Files.write(Paths.get(path), (LocalDateTime.now() + "\t" + level + "\t" + text + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
      } catch (IOException e) {
        // the log cannot stop the work it logs
      }
    }
  }
}
