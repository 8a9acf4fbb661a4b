/*
 * Accepts file names ending in .key or .xkey, ignoring case.
 */
import java.io.File;
import java.io.FilenameFilter;

final class KeyFilenameFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		name = name.toLowerCase();
		if (name.endsWith(".key") || name.endsWith(".xkey"))
			return true;
		else
			return false;
	}

}
