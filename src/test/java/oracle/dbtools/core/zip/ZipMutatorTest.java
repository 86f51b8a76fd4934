package oracle.dbtools.core.zip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;

class ZipMutatorTest {

  private static byte[] zip(String... namesAndContents) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (int i = 0; i < namesAndContents.length; i += 2) {
        zip.putNextEntry(new ZipEntry(namesAndContents[i]));
        zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
      }
    }
    return bytes.toByteArray();
  }

  private static Map<String, String> contents(ZipArchive archive) throws IOException {
    Map<String, String> contents = new LinkedHashMap<>();
    try (ZipInputStream zip = archive.toZipInputStream()) {
      for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
        contents.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
      }
    }
    return contents;
  }

  @Test
  void rewritesAndListsArchives() throws IOException {
    boolean[] closed = {false};
    ByteArrayOutputStream out = new ByteArrayOutputStream() {
      @Override
      public void close() {
        closed[0] = true;
      }
    };
    boolean[] appended = {false};

    ZipMutator.mutate(new ByteArrayInputStream(zip("keep.txt", "kept", "drop.txt", "gone", "change.txt", "old")), out,
        (builder, entry, stream) -> {
          if (entry == null) {
            if (!appended[0]) {
              builder.addEntry("new.txt", new ByteArrayInputStream("added".getBytes(StandardCharsets.UTF_8)));
              appended[0] = true;
            }
            return false;
          }
          if (entry.getName().equals("keep.txt")) {
            builder.addEntry(entry, stream);
          } else if (entry.getName().equals("change.txt")) {
            builder.addEntry("change.txt", new ByteArrayInputStream("new".getBytes(StandardCharsets.UTF_8)));
          }
          return false;
        });

    assertFalse(closed[0]);
    ZipArchive archive = ZipArchive.from(new ByteArrayInputStream(out.toByteArray()));
    assertEquals(Map.of("keep.txt", "kept", "change.txt", "new", "new.txt", "added"), contents(archive));
    assertEquals(out.toByteArray().length, archive.bytes().length);
    String[] listing = archive.toString().split("\n");
    assertEquals(3, listing.length);
    assertTrue(listing[0].matches("keep\\.txt +\\S+ \\d{4}-\\d\\d-\\d\\dT.*"), listing[0]);
  }
}
