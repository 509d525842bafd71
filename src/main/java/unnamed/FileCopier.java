/*
 * Copies single files and whole directory trees between file-system nodes, and keeps a target tree
 * in step with a source tree. copy picks the route: directory sources go either to the file
 * system's own copyDir or to copyDirectory's walk, and file sources go either to copyFile or to
 * copyFileWithResume, which streams bytes through copyContents. Every member is static, so all
 * calls share one copy buffer, one stored resume record and the change flags that copyContents
 * sets in its finally block and copyFileWithResume reads just afterwards. sync walks the source
 * tree one directory at a time and decides per file by comparing modification times against a
 * name-to-time table stored as a status file in each target directory.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Holds no instance state; copyFileWithResume must run before copyContents so that the shared
 * buffer exists.
 */
public class FileCopier {
	private static final Logger log = Logger.getLogger(FileCopier.class);
	/**
	 * Allocated at 16384 bytes for each copyFileWithResume call and set back to null in its
	 * finally block, so copyContents can only read it during that call.
	 */
	private static byte[] copyBuffer = null;
	/**
	 * Element 0 is the digest key of the two copy ends and element 1 is the source modification
	 * time, both from computeResumeState; null means no incomplete copy is recorded.
	 */
	private static long[] resumeState = null;
	
	// lazy loaded resume data
	private static boolean resumeStateValid = false;
	// the field that has to be set to activate the resume feature.
	private static boolean resumeEnabled = false;
	
	// set when a file system's state changed during the last copy; a failed copy is then retried.
	private static boolean sourceChanged = false;
	/**
	 * Both flags are set at the end of copyContents by comparing a value read before the copy with
	 * the same value read afterwards.
	 */
	private static boolean targetChanged = false;
	
	
	/**
	 * Resume record kept in memory as 16 bytes, element 0 at offset 0 and element 1 at offset 8;
	 * null means nothing is saved.
	 */
	private static byte[] savedResumeBytes = null;

	/**
	 * Copies sourceNode into the directory destinationNode. Links on either side must resolve, and
	 * the resolved ends must differ. Null nodes throw a RuntimeException, not a CodedException2.
	 */
	public static final void copy(FileNode sourceNode, FileNode destinationNode, boolean nameConflict, LoginInfo loginInfo) throws CodedException2 {
		if (sourceNode == null) {
			throw new RuntimeException("Null source");
		}
		if (destinationNode == null) {
			throw new RuntimeException("Null dest");
		}
		if (log.isEnabled()) {
			log.info("copy smart");
		}
		// requireLive throws when a link has no target, so the getLinkTarget calls further down
		// never return null.
		boolean sourceIsLink = false;
		if (sourceNode.isLink()) {
			sourceIsLink = true;
			FileCopier.requireLive(sourceNode);
		}
		boolean destinationIsLink = false;
		if (destinationNode.isLink()) {
			destinationIsLink = true;
			FileCopier.requireLive(destinationNode);
		}

		FileNode source = sourceIsLink ? sourceNode.getLinkTarget() : sourceNode;

		FileNode destination = destinationIsLink ? destinationNode.getLinkTarget() : destinationNode;
		// The check compares the resolved ends, so a link that points at the destination is
		// rejected as well.
		if (source.sameAs(destination)) {
			throw new CodedException2(76, "Source and target match!: " + source.toString());
		}

		// A link to a directory counts as a directory. The link target is resolved again here
		// instead of reusing source.
		if (sourceNode.isDirectory() || sourceIsLink && sourceNode.getLinkTarget().isDirectory()) {
			
			// Directory and file sources both need the destination to be a directory or a link to
			// one.
			if (!destinationNode.isDirectory() && (!destinationIsLink || !destinationNode.getLinkTarget().isDirectory())) {
				log.warn("cannot copy dir to file " + sourceNode.toString() + " " + destinationNode.toString());
				throw new CodedException2(93);
			}


			// The writable check only runs when the destination is selected; an unselected
			// destination goes on unchecked.
			if (destination.isSelected() && !destination.isWritable()) {
				throw new CodedException2(83, " " + destination.getEntryName());
			}
			// Same file system instance and isDirectCopy true means the whole tree is handed to
			// that file system's copyDir.
			if (sourceNode.getFileSystem() == destinationNode.getFileSystem() && sourceNode.getFileSystem().isDirectCopy()) {
				if (nameConflict) {	

					// Builds the would-be target child, named and typed like the source, only to
					// test whether it already exists.
					FileNode fn = destinationNode.getFileSystem().resolve(destination, sourceNode.getEntryName());
					fn.setType(source.getType());
					if (destinationNode.getFileSystem().exists(fn, loginInfo)) {	

						if (!fn.isSelected()) {	

							fn.getFileSystem().getAttributes(fn, loginInfo);
						}
						String ans = loginInfo.askChoice(Messages.getMessage(150), sourceNode.getEntryName() + " exists.  Overwrite any matching files?", new String[] { "Yes", "No" }, -1);
						// Only the answer "No" aborts. Any other answer goes on to copyDir, and
						// nothing is deleted first, unlike the file branch below.
						if (!ans.equals("Yes") && ans.equals("No")) {	

							throw new CodedException2(85);
						}
					}
				}	

				sourceNode.getFileSystem().copyDir(sourceNode, destinationNode, loginInfo);
			} else {	

				// Any other pairing is walked here entry by entry, so mixed file systems still
				// work.
				FileCopier.copyDirectory(sourceNode, destinationNode, nameConflict, loginInfo);
			}
		} else {
			if (!destinationNode.isDirectory() && (!destinationIsLink || !destinationNode.getLinkTarget().isDirectory())) {
				log.warn("cannot copy file to file " + sourceNode.toString() + " " + destinationNode.toString());
				throw new CodedException2(93);
			}


			if (destination.isSelected() && !destination.isWritable()) {
				throw new CodedException2(83, " " + destination.getEntryName());
			}
			// The file branch checks isNativeCopy, not isDirectCopy as the directory branch does.
			if (sourceNode.getFileSystem() == destinationNode.getFileSystem() && sourceNode.getFileSystem().isNativeCopy()) {
				if (nameConflict) {	

					FileNode fn = destinationNode.getFileSystem().resolve(destination, sourceNode.getEntryName());
					fn.setType(source.getType());
					if (destinationNode.getFileSystem().exists(fn, loginInfo)) {	

						if (!fn.isSelected()) {	

							fn.getFileSystem().getAttributes(fn, loginInfo);
						}
						String ans = loginInfo.askChoice(Messages.getMessage(150), sourceNode.getEntryName() + " exists.  Overwrite?", new String[] { "Yes", "No" }, -1);
						// "Yes" deletes the existing file before copyFile; "No" aborts; any other
						// answer leaves the file and still copies.
						if (ans.equals("Yes")) {	

							fn.getFileSystem().deleteFile(fn, loginInfo);
						} else {	

							if (ans.equals("No")) {	

								throw new CodedException2(85);
							}
						}
					}
				}	

				sourceNode.getFileSystem().copyFile(sourceNode, destinationNode, loginInfo);
			} else {	

				// The resume-capable path handles its own name conflict check inside copyContents.
				FileCopier.copyFileWithResume(sourceNode, destinationNode, nameConflict, loginInfo);
			}
		}
	}

	/**
	 * Called before any getLinkTarget dereference; a link with a null target throws.
	 */
	private static final void requireLive(FileNode fn) throws CodedException2 {
		if (fn.getLinkTarget() == null) {	

			throw new CodedException2(90, "Dead link: " + fn.toString());
		}
	}

	/**
	 * Walks the tree depth first with two stacks pushed and popped in step: each popped source
	 * directory is paired with the target parent it must be created under. Example: copying /a
	 * into /t pops /a, creates /t/a and lists /a; a child /a/b is pushed with /t/a, and later
	 * /t/a/b is created.
	 */
	private static final void copyDirectory(FileNode sourceNode, FileNode destinationNode, boolean nameConflict, LoginInfo loginInfo) throws CodedException2 {
		if (sourceNode == null) {
			throw new RuntimeException("Null source");
		}
		if (destinationNode == null) {
			throw new RuntimeException("Null dest");
		}

	
		AbstractFileSystem sourceFs = sourceNode.getFileSystem();
		AbstractFileSystem destinationFs = destinationNode.getFileSystem();

		// Decided once for the whole tree, because every entry shares these two file systems.
		boolean nativeCopy = sourceFs == destinationFs && sourceFs.isNativeCopy();
	
		Stack dirs = new Stack();
		Stack targetDirs = new Stack();

		dirs.push(sourceNode);
		targetDirs.push(destinationNode);

		while (dirs.size() > 0) {
			// Checked once per directory and again inside each file copy, so a stop request ends
			// the walk between entries.
			loginInfo.checkStopRequested();
			loginInfo.update();

			FileNode sn = (FileNode) dirs.pop();
			FileNode fn = destinationFs.mkdir((FileNode) targetDirs.pop(), sn.getEntryName(), loginInfo);


			// A link to a directory is pushed as the link itself and only resolved here when
			// popped.
			FileNode sourceDir = null;
			if (sn.isLink()) {
				requireLive(sn);
				sourceDir = sn.getLinkTarget();
			} else {
				sourceDir = sn;
			}


			FileNode targetDir = null;
			if (fn.isLink()) {
				requireLive(fn);
				targetDir = fn.getLinkTarget();
			} else {
				targetDir = fn;
			}


		
			// Files are copied straight into targetDir; the same name-conflict flag is passed on
			// to every file.
			FileNode[] ssda = sourceFs.list(sourceDir, true, loginInfo);
			for (int tag = 0; tag < ssda.length; ++tag) {

				// The order of the tests matters: isDirectory and isFile come first, so a link
				// only reaches the third branch when neither is true.
				if (ssda[tag].isDirectory()) {	
					dirs.push(ssda[tag]);
					targetDirs.push(targetDir);


					continue;
				}
				if (ssda[tag].isFile()) {	

					if (nativeCopy) 
					{
						
						sourceFs.copyFile(ssda[tag], targetDir, loginInfo);



					} else {

						FileCopier.copyFileWithResume(ssda[tag], targetDir, nameConflict, loginInfo);


					}

					continue;
				}
				if (ssda[tag].isLink()) {	

					FileCopier.requireLive(ssda[tag]);
					if (ssda[tag].getLinkTarget().isDirectory()) {	
						dirs.push(ssda[tag]);
						targetDirs.push(targetDir);

					} else if (ssda[tag].getLinkTarget().isFile()) {	

					

						if (nativeCopy) {	

							sourceFs.copyFile(ssda[tag], targetDir, loginInfo);

						} else {	

							FileCopier.copyFileWithResume(ssda[tag], targetDir, nameConflict, loginInfo);
						}
					} else {
						// Any entry of another type stops the whole walk; directories and files
						// already copied stay in place.
						throw new CodedException2(76, "Unexpected file type: " + ssda[tag].getLinkTarget().toString(), false);
					}
				} else {
					throw new CodedException2(76, "Unknown file type: " + ssda[tag].toString(), false);
				}
			}
		}
	}

	/**
	 * Makes up to three copyContents calls. resumeEnabled is read after the failed call's finally
	 * block has updated it, so it shows whether that failed attempt stored a partial-copy record.
	 * Example: a copy fails after writing part of the file, the record is stored and resumeEnabled
	 * is true, so the second call continues from the stored offset.
	 */
	private static void copyFileWithResume(FileNode sourceNode, FileNode destinationNode, boolean filesConflict, LoginInfo loginInfo) throws CodedException2 {
		// 利用本地文件缓冲字节数组
		destinationNode.getFileSystem().status = 0;
		// A fresh buffer for each file; copyContents reads its length to size every read.
		FileCopier.copyBuffer = new byte[16384];
		try {
			if (FileCopier.log.isDebugEnabled()) {
				FileCopier.log.debug("copy " + sourceNode.toString());
			}

			FileCopier.copyContents(sourceNode, destinationNode, filesConflict, loginInfo);

		} catch (CodedException2 ce) {
			// Without a stored record, one plain retry happens only when copyContents saw a file
			// system's state change during the failed attempt; otherwise the first error is
			// rethrown.
			if (!resumeEnabled) {
				if (FileCopier.log.isDebugEnabled()) {
					FileCopier.log.info("cannot resume " + sourceNode.toString(), ce);
				}
				if (sourceChanged || targetChanged) { 
					copyContents(sourceNode, destinationNode, filesConflict, loginInfo);
				} else {	

					throw ce;
				}
			} else {
				if (FileCopier.log.isDebugEnabled()) {
					FileCopier.log.info("trying to resume" + sourceNode.toString(), ce);
				}
				try {	

					FileCopier.copyContents(sourceNode, destinationNode, filesConflict, loginInfo);
				} catch (CodedException2 resumeError) {
					// A fatal error on the resume attempt gets one more call; a non-fatal one is
					// rethrown as it is.
					if (resumeError.isFatal()) {
						if (FileCopier.log.isDebugEnabled()) {
							FileCopier.log.info("resume failed, resuming disabled, retrying the normal way " + sourceNode.toString(), resumeError);
						}
						FileCopier.copyContents(sourceNode, destinationNode, filesConflict, loginInfo);
						return;
					}
					if (FileCopier.log.isDebugEnabled()) {
						FileCopier.log.info("resume failed " + sourceNode.toString(), resumeError);
					}
					throw resumeError;
				}
			}
			return;

		} finally {
			// Runs on success, on rethrow and on early return alike, so the buffer never outlives
			// the call.
			FileCopier.copyBuffer = null;
		}

	}

	/**
	 * Copies one file into directory targetDir, continuing an earlier partial copy when the stored
	 * resume state matches this source, target and modification time. Any failure rolls back the
	 * write and is rethrown as code 95.
	 */
	private static final void copyContents(FileNode sourceNode, FileNode targetDir, boolean filesConflict, LoginInfo loginInfo) throws CodedException2 {
		if (sourceNode == null) {
			throw new RuntimeException("Null source");
		}

		// Cleared first so that a failure before the finally block below leaves both flags false.
		FileCopier.sourceChanged = false;
		FileCopier.targetChanged = false;

		
		// Snapshots compared in the finally block; a difference sets sourceChanged or
		// targetChanged for copyFileWithResume.
		boolean wasLink = sourceNode.getFileSystem().followsLinks();

		boolean neu = targetDir.getFileSystem().isLink();

		if (sourceNode.isLink()) {
			FileCopier.requireLive(sourceNode);
		}
		if (targetDir.isLink()) {
			FileCopier.requireLive(targetDir);
		}
		if (targetDir == null) {
			throw new RuntimeException("Null target");
		}

		// These checks sit before the try, so they escape as RuntimeException rather than being
		// wrapped as code 95.
		if (sourceNode.isDirectory() || sourceNode.isLink() && sourceNode.getLinkTarget().isDirectory()) {
			throw new RuntimeException("Source has to be file");
		}

		if (!targetDir.isDirectory() && targetDir.isLink() && !targetDir.getLinkTarget().isDirectory()) {
			throw new RuntimeException("Target has to be directory");
		}
		if (FileCopier.log.isDebugEnabled()) {
			FileCopier.log.debug("copying " + sourceNode.getEntryName() + " to " + targetDir.getEntryName());
		}
		// Loads the attributes that getSize, getModTime and computeResumeState rely on;
		// computeResumeState throws for an unselected source.
		if (!sourceNode.isSelected()) {

			sourceNode.getFileSystem().getAttributes(sourceNode, loginInfo);
		}

	
		// Target file node: the source's entry name inside targetDir, typed like the source or
		// like its link target.
		FileNode resolvedFileNode = targetDir.getFileSystem().resolve(targetDir, sourceNode.getEntryName());

		if (sourceNode.isLink()) {
			resolvedFileNode.setType(sourceNode.getLinkTarget().getType());
		} else {
			resolvedFileNode.setType(sourceNode.getType());
		}

		AbstractFileSystem sourceFs = sourceNode.getFileSystem();
		AbstractFileSystem targetFs = targetDir.getFileSystem();

		// The stored record is read at most once; every later write sets the valid flag together
		// with the new value, so no reload is needed.
		if (!FileCopier.resumeStateValid) {
			FileCopier.resumeStateValid = true;
			FileCopier.resumeState = FileCopier.loadResumeState();
		}

		boolean resumePossible = false;
		// Resuming requires both ends to pass supportsResume and both stored longs to match, so a
		// source whose modification time changed starts again from zero.
		if (FileCopier.resumeState != null && FileCopier.supportsResume(sourceFs, targetFs)) {
			long[] compareState = FileCopier.computeResumeState(sourceNode, targetDir);
			if (compareState[0] == FileCopier.resumeState[0] && compareState[1] == FileCopier.resumeState[1]) {
				if (FileCopier.log.isDebugEnabled()) {
					FileCopier.log.debug("incomplete previous copy detected: " + sourceNode.toString());
				}
				resumePossible = true;
			}
		}

		// Skipped while resuming, because the partial target file must be kept rather than
		// deleted.
		if (filesConflict && !resumePossible && targetFs.exists(resolvedFileNode, loginInfo)) {
		

			if (!resolvedFileNode.isSelected()) {

				targetFs.getAttributes(resolvedFileNode, loginInfo);
			}
			// An existing directory is never replaced by a file, whatever the user would answer.
			if (resolvedFileNode.isDirectory() || resolvedFileNode.isLink() && resolvedFileNode.getLinkTarget().isDirectory()) {
				throw new CodedException2(76, "Cannot overwrite directory with non directory! " + resolvedFileNode.toString());
			}
			String answer = loginInfo.askChoice(Messages.getMessage(150), resolvedFileNode.getEntryName() + " exists.  Overwrite?", new String[] { "Yes", "No" }, -1);
			if (answer.equals("Yes")) {	

				resolvedFileNode.getFileSystem().deleteFile(resolvedFileNode, loginInfo);
			} else {	

				if (answer.equals("No")) {	

					throw new CodedException2(85);
				}
			}
		}

		// Example: a 10,000-byte source with a 4,096-byte partial target gives offset 4,096 and
		// remainingBytes 5,904; reading then starts at byte 4,096 and the write is opened in
		// append mode.
		long offset = 0;
		long remainingBytes = sourceNode.getSize();
		try {
			int numBytesRead;
			if (resumePossible) {
				// 断点

				if (!resolvedFileNode.isSelected() && resolvedFileNode.getFileSystem().exists(resolvedFileNode, loginInfo)) {
			

					resolvedFileNode.getFileSystem().getAttributes(resolvedFileNode, loginInfo);
				}
				remainingBytes -= resolvedFileNode.getSize();
				offset += resolvedFileNode.getSize();


				if (FileCopier.log.isDebugEnabled()) {
					FileCopier.log.debug("bytes left (offset/remaining): " + offset + "/" + remainingBytes);
				}
				boolean invalid = false;

				// Example: a 10,000-byte target for a 10,000-byte source gives offset 10,000,
				// which is rejected, and the copy restarts from zero.
				if (offset >= sourceNode.getSize()) {
					if (FileCopier.log.isWarnEnabled()) {
						FileCopier.log.warn("invalid resume, offset larget than source");
					}
					invalid = true;
				} else if (remainingBytes <= 0) {
					if (FileCopier.log.isWarnEnabled()) {
						FileCopier.log.warn("invalid resume, negative remaining bytecount");
					}
					invalid = true;
				}

				
				// Clearing the saved record as well stops a later call from trying the same resume
				// again.
				if (invalid) {
					FileCopier.saveResumeState(null);
					FileCopier.resumeStateValid = true;
					FileCopier.resumeState = null;
					offset = 0;
					remainingBytes = sourceNode.getSize();
				}
			}
			loginInfo.setStatus(Messages.getMessage(94) + " " + sourceNode.getEntryName());

			sourceFs.openRead(sourceNode, offset, loginInfo);
			long totalBytes = sourceNode.getSize();
			if (FileCopier.log.isDebugEnabled()) {
				FileCopier.log.debug("copy: " + sourceNode.toString());
				FileCopier.log.debug("total: " + totalBytes);
			}
			// Starts at the resume offset, so progress counts bytes copied earlier; 4,096 plus
			// another 1,904 of 10,000 shows 60.
			long iSpeedoMeter = offset;
			int myCnt = 0;
			long bytesSinceTick = 0L;
			long now = 0L;
			double rate = 0.0d;
			double elapsedSeconds = 0.0d;
			int lastPercent = 0;
			int counter = 0;
			int step = 1;
			int bufferLength = FileCopier.copyBuffer.length;

			// The append flag is offset != 0, so a fresh copy starts the target from the
			// beginning.
			targetFs.openWrite(resolvedFileNode, true, offset != 0, loginInfo, sourceNode.getSize(), sourceFs.isLocal());
			loginInfo.setStatus(Messages.getMessage(94) + " " + sourceNode.getEntryName());
			long tickStart = System.currentTimeMillis();

			do {
				loginInfo.checkStopRequested();
				loginInfo.update();

				// A negative count marks the end of the source.
				numBytesRead = sourceFs.readBytes(FileCopier.copyBuffer, bufferLength, loginInfo);

				now = System.currentTimeMillis();
				bytesSinceTick += numBytesRead;
				if (numBytesRead < 0) {
					if (FileCopier.log.isDebugEnabled()) {
						FileCopier.log.debug("EOF");
					}
					// The byte count is only checked against the size for local sources; for other
					// sources the end of the stream is accepted as complete.
					if (remainingBytes != 0 && sourceFs.isLocal()) {
						throw new CodedException2(76, "Incomplete/broken copy, missing bytes: " + remainingBytes);
					}


					// Read is finished before the write is committed; the return still passes
					// through the finally block, where remainingBytes is zero.
					sourceNode.getFileSystem().finishRead(loginInfo);


					resolvedFileNode.getFileSystem().commitWrite(loginInfo);


					return;
				}


				// Long division gives whole seconds, so the rate first appears at 6 s. Example:
				// 6,291,456 bytes in 6 s gives 6291456 / 6 / 1024 = 1024 KB/S.
				elapsedSeconds = (now - tickStart) / 1000;
				if (elapsedSeconds > 5.0) {
					loginInfo.onMessage(new StringBuffer().append((int) ((double) bytesSinceTick / elapsedSeconds / 1024.0)).append("KB/S").toString());
					bytesSinceTick = 0;
					tickStart = System.currentTimeMillis();
				}
				// A zero-byte read writes nothing and loops to read again.
				if (numBytesRead <= 0) {
					continue;
				}
				targetFs.writeBytes(FileCopier.copyBuffer, numBytesRead, loginInfo);

				remainingBytes -= numBytesRead;

				iSpeedoMeter += numBytesRead;

				// Skips the percentage for empty sources, which avoids dividing by zero.
				if (totalBytes <= 0L || iSpeedoMeter <= 0L) {
					continue;
				}
				// Truncated to whole percent: 5,999 of 10,000 gives 59.
				myCnt = (int) ((double) iSpeedoMeter / (double) totalBytes * 100.0);
				// onProgress is called only when the whole percent changes.
				if (myCnt == lastPercent) {
					continue;
				}
				loginInfo.onProgress(myCnt);
				lastPercent = myCnt;

			} while (true);

		} catch (CodedException2 ce) {
			// Each catch path aborts the read and rolls back the write before wrapping the cause
			// as code 95. The fatal flag is taken from the cause, is true for other exceptions and
			// false for Errors, and decides copyFileWithResume's last retry.
			sourceNode.getFileSystem().abortRead(loginInfo);


			resolvedFileNode.getFileSystem().rollbackWrite(loginInfo);


			throw new CodedException2(95, ce, ce.isFatal());
		} catch (Exception ex) {
			sourceNode.getFileSystem().abortRead(loginInfo);


			resolvedFileNode.getFileSystem().rollbackWrite(loginInfo);


			throw new CodedException2(95, ex, true);
		} catch (Error e) {
			sourceNode.getFileSystem().abortRead(loginInfo);


			resolvedFileNode.getFileSystem().rollbackWrite(loginInfo);


			throw new CodedException2(95, e, false);
		} finally {
			// -1 and the empty message reset the progress display after every outcome.
			loginInfo.onProgress(-1);
			loginInfo.onMessage("");
			try {
				// A record is kept only when some but not all bytes were copied: a failure after
				// 4,096 of 10,000 bytes leaves 5,904 and stores one, while a failure before any
				// write leaves 10,000 and does not. A resume attempt that gets past this test
				// drops the record.
				if (remainingBytes != 0 && remainingBytes != sourceNode.getSize() && FileCopier.supportsResume(sourceFs, targetFs)) {
					if (FileCopier.log.isDebugEnabled()) {
						FileCopier.log.debug("incomplete copy, storing state for later resume.");
					}
					FileCopier.resumeState = FileCopier.computeResumeState(sourceNode, targetDir);
					FileCopier.saveResumeState(FileCopier.resumeState);
					FileCopier.resumeStateValid = true;
					FileCopier.resumeEnabled = true;
				} else if (resumePossible) {
					if (FileCopier.log.isDebugEnabled()) {
						FileCopier.log.debug("no more resume");
					}
					FileCopier.saveResumeState(null);
					FileCopier.resumeState = null;
					FileCopier.resumeStateValid = true;
					FileCopier.resumeEnabled = false;
				} else {
					if (FileCopier.log.isDebugEnabled()) {
						FileCopier.log.debug("no resume tried");
					}
					FileCopier.resumeEnabled = false;
				}
				// Compares the snapshots taken at the start; copyFileWithResume reads these flags
				// right after this call.
				FileCopier.sourceChanged = wasLink != sourceNode.getFileSystem().followsLinks();
				FileCopier.targetChanged = neu != targetDir.getFileSystem().isLink();
			} catch (Exception ex) {
				// Any problem while storing drops the record and disables resuming, so no
				// half-written record is kept.
				FileCopier.log.warn("problem storing resume state!", ex);
				FileCopier.saveResumeState(null);
				FileCopier.resumeState = null;
				FileCopier.resumeStateValid = true;
				FileCopier.resumeEnabled = false;
			}
		}
	}

	/**
	 * All five conditions must hold; the same test gates both reading and storing a record.
	 */
	private static boolean supportsResume(AbstractFileSystem sourceFs, AbstractFileSystem targetFs) {
		return sourceFs.isLocal() && targetFs.isLocal() && sourceFs.followsLinks() && targetFs.isLink() && sourceFs.isReady();
	}

	/**
	 * A null filter returns the same array. Otherwise entries classified 0 or 2 are kept in their
	 * original order and every other value drops the entry.
	 */
	private static FileNode[] filterFiles(FileNode[] files, FileFilter filter) {
		if (filter == null) {
			return files;
		}
		ObjectList ol = new ObjectList(files.length);
		for (int i = 0; i < files.length; ++i) {
			switch (filter.classify(files[i])) {
			case 0:
			case 2: {
				ol.add(files[i]);
			}
			}

		}

		FileNode[] result = new FileNode[ol.size()];
		ol.toArray(result);
		return result;
	}

	/**
	 * Directories go through two Vectors used as queues in step, source and target. Per directory:
	 * list and filter, optionally relist to drop entries whose size changed, then copy entries
	 * that are new, were removed from the target or are newer than the recorded time.
	 * timeOutMillis is an absolute wall-clock deadline, not a duration.
	 */
	public static String sync(AbstractFileSystem sourceFs, AbstractFileSystem targetFs, boolean conflictingFiles, Object syncObject, String statusDirName, boolean move,
			ConflictHandler conflictHandler, FileFilter filter, long timeOutMillis, LoginInfo loginInfo) throws CodedException2 {
		String statusFileName = "status";
		int saveMod = 3;

		try {
			String string;
			// A missing or empty root path falls back to "/" on both sides.
			String sourcePath = sourceFs.getServer().get(ConfigNode.ROOT_PATH);
			if (sourcePath == null || sourcePath.equals("")) {
				sourcePath = "/";
			}
			String targetPath = targetFs.getServer().get(ConfigNode.ROOT_PATH);
			if (targetPath == null || targetPath.equals("")) {
				targetPath = "/";
			}

			loginInfo.setStatus("Connecting source ..");
			sourceFs.connect(loginInfo);
			if (!sourceFs.isReady()) {
				throw new CodedException2(76, "Sync not supported by file system! This is probably an FTP server that does not implement the MDTM or MLSX commands: " + sourceFs.getServer().get(ConfigNode.HOST));
			}
			Vector<FileNode> sourceDirs = new Vector<FileNode>();
			Vector<FileNode> targetDirs = new Vector<FileNode>();

			// Type 0 marks the roots as directories, the same value loadStatus uses for the status
			// directory.
			FileNode sourceFn = sourceFs.resolve(null, sourcePath);
			sourceFn.setType(0);
			FileNode targetFn = targetFs.resolve(null, targetPath);
			targetFn.setType(0);

			sourceDirs.addElement(sourceFn);
			targetDirs.addElement(targetFn);

			Hashtable targetEntriesHash = new Hashtable();
			Hashtable targetEntriesMap = new Hashtable();
			int totalNewFilesCnt = 0;

			boolean connectedOnce = false;
			while (sourceDirs.size() > 0) {
				loginInfo.checkStopRequested();
				loginInfo.update();
				// A value of zero or less turns the deadline off; otherwise it is compared
				// directly with the current time.
				if (timeOutMillis > 0 && System.currentTimeMillis() > timeOutMillis) {
					throw new CodedException2(76, "Lifetime of sync operation exceeded.  You can increase the lifetime limit in the settings section.");
				}

				FileNode sfn = sourceDirs.elementAt(0);

				sourceDirs.removeElementAt(0);

				FileNode dfn = targetDirs.elementAt(0);
				targetDirs.removeElementAt(0);
				// The status directory is never synced, so its own file is not copied into the
				// target.
				if (sfn.nameEquals(statusDirName)) {	

					continue;
				}
				loginInfo.setStatus("Listing source directory: " + sfn.toString());
				FileNode[] sfna = FileCopier.filterFiles(sourceFs.list(sfn, true, loginInfo), filter);
				// Waits on the object's monitor for up to 5 s; a notify ends the pause early and
				// any exception is ignored.
				if (syncObject != null) {
					int time = 5;
					loginInfo.setStatus("Pausing 5 seconds.");
					try {
						synchronized (syncObject) {
							syncObject.wait(5000L);
						}
					} catch (Exception exception) {
						// empty catch block
					}
					loginInfo.update();
					loginInfo.checkStopRequested();
					loginInfo.setStatus("Relisting source directory: " + sfn.toString());
					FileNode[] relisted = FileCopier.filterFiles(sourceFs.list(sfn, true, loginInfo), filter);

					// keep only entries whose size did not change during the pause
					Hashtable stableEntries = new Hashtable(sfna.length * 2);
					for (int i = 0; i < sfna.length; ++i) {
						stableEntries.put(sfna[i].getEntryName(), sfna[i]);
					}

					// Example: first listing a(100), b(200); relisting a(100), b(250), c(10). b is
					// dropped because its size changed, c is ignored because it was not in the
					// first listing, and a stays. Entries missing from the relisting are kept.
					for (int i = 0; i < relisted.length; ++i) {
						FileNode earlier = (FileNode) stableEntries.get(relisted[i].getEntryName());
						if (earlier == null) {
							stableEntries.remove(relisted[i].getEntryName());
							continue;
						}

						if (earlier.getSize() != relisted[i].getSize()) {
							stableEntries.remove(relisted[i].getEntryName());
							continue;
						}
					}

					// Rebuilt in Hashtable key order, not listing order, and duplicate names have
					// already collapsed into one.
					sfna = new FileNode[stableEntries.size()];
					int index = 0;
					Enumeration ke = stableEntries.keys();
					while (ke.hasMoreElements()) {
						Object key = ke.nextElement();
						sfna[index++] = (FileNode) stableEntries.get(key);
					}
				}
				// An empty directory is skipped before the target is touched, so the target may
				// never be connected.
				if (sfna.length == 0) {
					continue;
				}
				// The target is connected lazily, once, on the first directory that has entries to
				// process.
				if (!connectedOnce) {
					connectedOnce = true;
					loginInfo.setStatus("Connecting target ..");
					targetFs.connect(loginInfo);
					if (!targetFs.isReady()) {	

						throw new CodedException2(76, "Sync not supported by file system! This is probably an FTP server that does not implement the MDTM or MLSX commands: " + targetFs.getServer().get(ConfigNode.HOST));
					}

				}
				// In move mode the table is never loaded or added to, so it stays empty and every
				// file takes the "New file" branch.
				if (!move) {
					loginInfo.setStatus("Checking status file ..");
					FileCopier.loadStatus(dfn, statusDirName, "status", targetEntriesHash, loginInfo);
				}


				loginInfo.setStatus("Listing target directory: " + dfn.toString());
				FileNode[] ntna = targetFs.list(dfn, true, loginInfo);
				// Rebuilt for each directory, so the "removed" check only sees names in the
				// current target directory.
				targetEntriesMap.clear();
				for (int i = 0; i < ntna.length; ++i) {
					targetEntriesMap.put(ntna[i].getEntryName(), ntna[i]);
				}


				int unsavedCount = 0;

				long copiedBytes = 0L;
				long skippedBytes = 0L;

				for (int i = 0; i < sfna.length; ++i) {

					loginInfo.checkStopRequested();
					loginInfo.update();

					// The target subdirectory is created now, before its contents are queued, so
					// later copies have a parent.
					if (sfna[i].isDirectory()) {	

						sourceDirs.addElement(sfna[i]);
						targetDirs.addElement(targetFs.mkdir(dfn, sfna[i].getEntryName(), loginInfo));
						continue;
					}

					// The conflict handler only runs for moves from a virtual source file system.
					if (move && conflictHandler != null && sourceFs.isVirtual() && conflictHandler.hasConflict(sfna[i], loginInfo)) {


						conflictHandler.handleConflict(sfna[i], loginInfo);
					}
					long modTime = sfna[i].getModTime();
					// Names missing from the status table are new; names in it but absent from the
					// listing were deleted on the target and are copied again.
					if (!targetEntriesHash.containsKey(sfna[i].getEntryName())) {
						loginInfo.setStatus("New file: " + sfna[i].getEntryName());
						FileCopier.copy(sfna[i], dfn, conflictingFiles, loginInfo);
						if (move) {

							sourceFs.deleteFile(sfna[i], loginInfo);
						}
						++unsavedCount;
						++totalNewFilesCnt;
					} else if (!targetEntriesMap.containsKey(sfna[i].getEntryName())) {
						loginInfo.setStatus("Adding previous removed: " + sfna[i].getEntryName());
						FileCopier.copy(sfna[i], dfn, conflictingFiles, loginInfo);
						++unsavedCount;
						++totalNewFilesCnt;
					} else {
						// Example: source time 2,000 against a recorded 1,500 gives 500 and a
						// copy; equal times skip the file without counting it; an older source
						// throws.
						long tmod = modTime - ((Long) targetEntriesHash.get(sfna[i].getEntryName())).longValue();
						if (tmod > 0) {	

							loginInfo.setStatus("Updating: " + sfna[i].getEntryName());
							FileCopier.copy(sfna[i], dfn, conflictingFiles, loginInfo);
							++unsavedCount;
							++totalNewFilesCnt;
						} else if (tmod == 0) {	

							loginInfo.setStatus("Up to date: " + sfna[i].getEntryName());
							continue;
						} else {
							throw new CodedException2(76, "Time on server modified?  Unexpected old source! " + sfna[i].toString());
						}
					}
					if (move) continue;

					// Records the source's time, not the target's, so the next run compares
					// against the same clock.
					targetEntriesHash.put(sfna[i].getEntryName(), new Long(modTime));
					if (unsavedCount < 3) continue;
					loginInfo.setStatus("Saving status..");
					FileCopier.saveStatus(dfn, statusDirName, "status", targetEntriesHash, loginInfo);
					unsavedCount = 0;

				}

				// Saves only when the directory's loop left updates unsaved.
				if (move || unsavedCount <= 0) continue;
				loginInfo.setStatus("Saving status..");
				FileCopier.saveStatus(dfn, statusDirName, "status", targetEntriesHash, loginInfo);
				unsavedCount = 0;

			}

			loginInfo.setStatus("");
			// The finally block calls reconnect on both file systems whether the sync succeeds or
			// fails.
			sourceFs.disconnect();
			targetFs.disconnect();

			string = new StringBuffer().append(totalNewFilesCnt).append(" files updated.").toString();
			return string;

		} finally {

			sourceFs.reconnect();
			targetFs.reconnect();

		}
	}

	/**
	 * Creates the status directory through mkdir, resolves the status file inside it and writes
	 * the table as one flattened array.
	 */
	private static void saveStatus(FileNode parentNode, String statusDirName, String statusFileName, Hashtable targetEntriesHash, LoginInfo loginInfo) throws CodedException2 {
		FileNode statusDirFileNode;
		FileNode statusFileNode;
		statusDirFileNode = parentNode.getFileSystem().mkdir(parentNode, statusDirName, loginInfo);
		statusFileNode = statusDirFileNode.getFileSystem().resolve(statusDirFileNode, statusFileName);


		// stored as alternating name / modification time entries
		Enumeration ke = targetEntriesHash.keys();
		// Example: {a→1000, b→2000} becomes [a, 1000, b, 2000], with pairs in Hashtable order;
		// loadStatus reads it back two entries at a time.
		Object[] o = new Object[targetEntriesHash.size() * 2];
		int j = 0;
		while (ke.hasMoreElements()) {
			Object key = ke.nextElement();
			o[j++] = key;
			Object value = targetEntriesHash.get(key);
			o[j++] = value;
		}

		statusDirFileNode.getFileSystem().writeObjects(o, statusFileNode, loginInfo);

	}

	/**
	 * Null clears the saved bytes; otherwise each long takes eight bytes through ByteCodec.
	 */
	private static void saveResumeState(long[] state) {
		if (state == null) {
			savedResumeBytes = null;
			return;
		}
		byte[] bs = new byte[16];
		ByteCodec.putLong(state[0], bs, 0);
		ByteCodec.putLong(state[1], bs, 8);
		savedResumeBytes = bs;
	}

	/**
	 * Reverses saveResumeState: bytes 0–7 and 8–15 become elements 0 and 1, and null stays null.
	 */
	private static long[] loadResumeState() {
		long[] result;
		byte[] bs = savedResumeBytes;
		if (bs == null) {
			return null;
		}
		long[] lArray = new long[2];
		lArray[0] = ByteCodec.getLong(bs, 0);
		lArray[1] = ByteCodec.getLong(bs, 8);
		result = lArray;

		return result;
	}

	// identifies a copy: [0] from the server settings and paths of both ends, [1] the source's modification time
	private static long[] computeResumeState(FileNode sourceNode, FileNode targetNode) {
		// copyContents selects the source before calling this. targetNode is the target directory,
		// so the source's entry name is the only file name hashed.
		if (!sourceNode.isSelected()) {
			throw new IllegalArgumentException("source not initialized");
		}
		long[] result = new long[2];

		
		Md5Sha1Digest md5sha1sum = new Md5Sha1Digest(0);
		md5sha1sum.update(ByteCodec.encode(sourceNode.getFileSystem().getServer().get(ConfigNode.HOST)));
		md5sha1sum.update(ByteCodec.encode(sourceNode.getFileSystem().getServer().get(ConfigNode.USER)));
		// byteValue keeps only the low 8 bits of the port: 8080 (0x1F90) contributes 0x90.
		md5sha1sum.writeByte(sourceNode.getFileSystem().getServer().getPort().byteValue());
		md5sha1sum.update(ByteCodec.encode(sourceNode.getPath()));
		md5sha1sum.update(ByteCodec.encode(sourceNode.getEntryName()));
		md5sha1sum.update(ByteCodec.encode(targetNode.getFileSystem().getServer().get(ConfigNode.HOST)));
		md5sha1sum.update(ByteCodec.encode(targetNode.getFileSystem().getServer().get(ConfigNode.USER)));
		md5sha1sum.writeByte(targetNode.getFileSystem().getServer().getPort().byteValue());
		md5sha1sum.update(ByteCodec.encode(targetNode.getPath()));
		md5sha1sum.update(ByteCodec.encode(targetNode.getEntryName()));
		byte[] bstigest = new byte[md5sha1sum.size()];
		md5sha1sum.readBytes(bstigest, 0);
		// Only the first eight digest bytes become the key.
		result[0] = ByteCodec.getLong(bstigest, 0);
		result[1] = sourceNode.getModTime();

		return result;
	}

	private static void loadStatus(FileNode parentNode, String statusDirName, String statusFileName, Hashtable targetEntriesHash, LoginInfo loginInfo) throws CodedException2 {
		// Cleared first, so entries from the previous directory never carry over, even when no
		// file exists or loading fails.
		targetEntriesHash.clear();
		try {
			FileNode statusDirFileNode = parentNode.getFileSystem().resolve(parentNode, statusDirName);
			statusDirFileNode.setType(0);
			FileNode statusFileNode = statusDirFileNode.getFileSystem().resolve(statusDirFileNode, statusFileName);
			statusFileNode.setType(1);
			if (!statusFileNode.getFileSystem().exists(statusFileNode, loginInfo)) {
				loginInfo.setStatus("No status file found.");
				return;
			}

			// The array holds alternating names and times, as written by saveStatus; a null result
			// is treated as empty.
			Object[] o = statusDirFileNode.getFileSystem().readObjects(statusFileNode, loginInfo);

		

			if (o == null) {
				o = new String[0];
			}
			int len = o.length;
			for (int i = 0; i < len; i += 2) {
				String name = (String) o[i];
				targetEntriesHash.put(name, o[i + 1]);
			}
		} catch (CodedException2 ce) {
		
			// A load failure is only logged and reported, leaving the table empty, so sync treats
			// every file in the directory as new.
			if (log.isWarnEnabled()) {
				log.warn("Failed to load status file. ", ce);
			}
			loginInfo.setStatus("Failed to load status file.");
		}
	}
}
