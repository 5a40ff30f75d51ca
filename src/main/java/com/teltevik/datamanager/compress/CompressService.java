/*
 * Gzips a file into a compress directory. The directory comes from the system configuration when
 * that is set, and otherwise from the application property. compressFile resolves the target file,
 * then keeps or replaces an existing file, and hands the byte work to GzipUtility.
 */
package com.teltevik.datamanager.compress;

import com.teltevik.datamanager.utility.GzipUtility;
import com.teltevik.datamanager.workflow.service.SystemConfigService;

import java.io.File;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class CompressService {
	@Value("#{APP_PROPERTIES['file.compress.path']}")
	String compressPath;
	@Autowired
	SystemConfigService systemConfigService;

	/**
	 * A non-empty configured path is written into the field, so later calls keep using it even if
	 * the configuration is cleared afterwards.
	 */
	public String getCompressPath() {
		String configuredPath = systemConfigService.getCompressPath();
		if (!StringUtils.isEmpty(configuredPath)) {
			compressPath = configuredPath;
		}
		return compressPath;
	}

	public File compressFile(File inputFile, File configuredOutputFile, boolean isCreateNew) throws Exception {
		File file = new File(getCompressPath());
		if (!file.exists()) {
			file.mkdirs();
		}
		File outFile = null;
		if (configuredOutputFile != null) {
			outFile = configuredOutputFile;
		} else {
			outFile = new File(getOutputFileName(inputFile.getName()));
		}
		// A directory given as output gets the input's own name appended, so the gzip lands inside
		// that directory.
		if (outFile.isDirectory()) {
			outFile.mkdirs();
			outFile = new File(outFile.getAbsolutePath() + File.separator + inputFile.getName());
		}
		if (outFile.exists()) {
			if (isCreateNew) {
				// The current millisecond count is appended, so an input a.log turns an existing
				// a.log.gzip into a.log.gzip followed by that count.
				outFile = new File(outFile.getAbsolutePath() + new Date().getTime());
			} else {
				outFile.delete();
			}
		}

		GzipUtility.compressGzipFile(inputFile, outFile);
		return outFile;
	}

	public String getOutputFileName(String inputFileName) {
		// For example, input a.log gives a.log.gzip inside the compress path.
		return getCompressPath() + File.separator + inputFileName + ".gzip";
	}
}
