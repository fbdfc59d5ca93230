/*
 * Checks Home's backup to a folder the user picks. Setup saves a booking, an expenses invoice and
 * garage details so that the data, expenses and info folders all hold files. It also registers
 * FolderDocumentsProvider, so the tree URI handed back to Home resolves to a temporary folder. The
 * test backs up twice and compares each copied folder with the files dir by name and by bytes.
 */
package weldenor.reer.weldenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static weldenor.reer.weldenor.AppDriver.OK;
import static weldenor.reer.weldenor.AppDriver.answer;
import static weldenor.reer.weldenor.AppDriver.book;
import static weldenor.reer.weldenor.AppDriver.click;
import static weldenor.reer.weldenor.AppDriver.file;
import static weldenor.reer.weldenor.AppDriver.garage;
import static weldenor.reer.weldenor.AppDriver.home;
import static weldenor.reer.weldenor.AppDriver.idle;
import static weldenor.reer.weldenor.AppDriver.title;
import static weldenor.reer.weldenor.expenses.ExpensesTest.add;
import static weldenor.reer.weldenor.expenses.ExpensesTest.submit;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.provider.DocumentsContract;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import weldenor.reer.weldenor.expenses.Expenses;
import weldenor.reer.weldenor.host.FolderDocumentsProvider;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * The folder the simulated picker returns. JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder picked = new TemporaryFolder();

    @Before
    public void saveDataAndRegisterStorage() {
        // One write of each kind, so that none of the three folders is empty when backed up.
        book("Ann Smith", "0700 111", "09:30");
        Expenses expenses = click(home(), R.id.expensesBtn);
        add(expenses, " Materials", "Oil", "12.5");
        submit(expenses, "Parts Co", "12.50");
        garage("Fix It Ltd");

        // Mirrors a manifest declaration: documents providers are guarded by MANAGE_DOCUMENTS.
        // create(info) attaches the provider to the resolver, so URIs with this authority reach
        // it.
        ProviderInfo info = new ProviderInfo();
        info.authority = FolderDocumentsProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
    }

    /** Backup through Home's button, answering the folder picker as the system would. */
    private void backup() {
        Home home = home();
        home.findViewById(R.id.backupRestoreBtn).performClick();
        idle();
        // Confirms that the button opened the backup-or-restore choice before answering it.
        assertEquals("Backup or Restore ?", title());
        // Here the negative button chooses backup, and OK then answers the dialog that follows.
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(OK);
        // Home asks for a folder with a result, and the test checks that the request is a tree
        // picker.
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The tree document id is the temp folder's absolute path, which is how the provider is
        // asked to expose that folder.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(
                DocumentsContract.buildTreeDocumentUri(FolderDocumentsProvider.AUTHORITY, picked.getRoot().getAbsolutePath())));
        idle();
    }

    private void assertSameFiles(String folder) throws Exception {
        // listFiles returns null for a missing folder, which would fail the test with
        // NullPointerException.
        File[] kept = file(folder).listFiles();
        File copy = new File(picked.getRoot(), "PGM_backup/" + folder);
        String[] copied = copy.list();
        // Neither File.list nor listFiles promises any order, so both name lists are sorted before
        // they are compared.
        Arrays.sort(copied);
        String[] names = Arrays.stream(kept).map(File::getName).sorted().toArray(String[]::new);
        assertArrayEquals(names, copied);
        for (File original : kept) {
            // The file contents must match byte for byte, not just the names.
            assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(new File(copy, original.getName()).toPath()));
        }
    }

    @Test
    public void backupCopiesEveryFolderAndReplacesTheLastOne() throws Exception {
        backup();
        assertSameFiles("data");
        assertSameFiles("expenses");
        assertSameFiles("info");

        // A second backup must replace the first: the picked root still holds only the single
        // PGM_backup folder.
        backup();
        assertArrayEquals(new String[]{"PGM_backup"}, picked.getRoot().list());
        assertSameFiles("data");
        assertSameFiles("expenses");
        assertSameFiles("info");
    }
}
