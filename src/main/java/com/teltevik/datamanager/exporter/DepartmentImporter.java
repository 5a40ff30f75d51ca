/*
 * Imports departments in two requests. handleFileUpload stores the upload in the import directory,
 * as zip entries or as one plain file, and dry-runs every line through process without committing.
 * It then shows per-line errors, or it passes the saved paths, Base64-encoded, to the status view.
 * doImportAction receives those encoded paths back, checks that each lies inside the import
 * directory, and runs the same lines again with commit. process picks the entity type by the
 * simple class name at the start of each line and records failures instead of throwing.
 */
package com.teltevik.datamanager.exporter;

import com.teltevik.datamanager.applyform.constants.UrlList;
import com.teltevik.datamanager.workflow.persistence.entity.DepartmentEntity;
import com.teltevik.datamanager.workflow.persistence.entity.DepartmentLevelEntity;
import com.teltevik.datamanager.workflow.persistence.entity.DepartmentTypeEntity;
import com.teltevik.datamanager.workflow.persistence.manager.DepartmentLevelManager;
import com.teltevik.datamanager.workflow.persistence.manager.DepartmentManager;
import com.teltevik.datamanager.workflow.persistence.manager.DepartmentTypeManager;
import com.teltevik.datamanager.workflow.service.SystemConfigService;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
public class DepartmentImporter {
	@Autowired
	DepartmentManager departmentManager;
	@Autowired
	DepartmentTypeManager departmentTypeManager;
	@Autowired
	DepartmentLevelManager departmentLevelManager;
	@Autowired
	SystemConfigService systemConfigService;
	@Value("#{APP_PROPERTIES['iszip']}")
	boolean iszip;
	protected Logger logger = LoggerFactory.getLogger(getClass());

	@RequestMapping("departmentImporter")
	@Transactional(readOnly = true)
	public String handleFileUpload(@Value("#{APP_PROPERTIES['import.temp.path']}") String importDir,
			@RequestParam("file") MultipartFile file, Model model) {
		// Collects one status entry for each line that fails in process.
		List<JsonImportStatus> importStatusList = new ArrayList<>();
		// Holds the saved paths Base64-encoded, so they can travel as one comma-separated value,
		// which doImportAction splits on commas. The standard Base64 alphabet has no comma. The
		// linked set keeps extraction order and drops duplicate paths.
		Set<String> set = new LinkedHashSet<>();
		// Numbers lines across all files starting at 1, so after the loops i - 1 is the total line
		// count.
		int i = 1;
		try {
			String importD = systemConfigService.getImportDataTempPath();
			if (!StringUtils.isEmpty(importD)) {
				importDir = importD;
			}
			File path = new File(importDir);
			if (!path.exists()) {
				path.mkdirs();
			}
			// The whole upload is read into memory. Data that is not a zip archive yields no
			// entries, which leaves the set empty for the fallback below.
			ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(file.getBytes()));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				System.out.println("Unzipping: " + entry.getName());
				byte[] buffer = new byte[2048];
				// A millisecond count is appended so repeated uploads do not clash. For example,
				// entry dept.txt is saved as dept.txt followed by that count.
				String fileName = importDir + File.separator + entry.getName() + new Date().getTime();
				// An entry such as ../x resolves outside importDir. It aborts the whole upload
				// with an IOException, which the catch below turns into the error attribute.
				if (!isInsideDirectory(new File(importDir + File.separator), new File(fileName))) {
					throw new IOException("Invalid zip entry: " + entry.getName());
				}
				// Entries inside subfolders of the archive need their parent directories created
				// first.
				new File(fileName).getParentFile().mkdirs();
				set.add(Base64.encodeBase64String(fileName.getBytes()));

				try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName), buffer.length)) {
					int size;
					while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, size);
					}
				}
			}
			zis.close();
			// not a zip archive: keep the uploaded file as it is
			if (set.isEmpty()) {
				// MultipartFile.getName is the form field name, here file, so the plain upload is
				// saved as file followed by the millisecond count.
				String fileName = importDir + File.separator + file.getName() + new Date().getTime();
				File tempFile = new File(fileName);
				if (tempFile.exists()) {
					tempFile.delete();
				}
				Path newpath = Paths.get(tempFile.getAbsolutePath());
				Files.write(newpath, file.getBytes(), StandardOpenOption.CREATE);
				set.add(Base64.encodeBase64String(tempFile.getAbsolutePath().getBytes()));
			}
			// Each stored value is decoded back to a path before it is read.
			for (String fileName : set) {
				fileName = new String(Base64.decodeBase64(fileName));
				try (BufferedReader br = new BufferedReader(
						new InputStreamReader(new FileInputStream(fileName), "UTF-8"))) {
					String line;
					while ((line = br.readLine()) != null) {
						// This is a dry run: process saves through saveNoCommit.
						process(importStatusList, line, i++, false);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			model.addAttribute("error", "导入失败了" + e.getMessage());
		}
		// Line errors win over everything else. Only a run with no line errors and no IOException
		// passes the files and the count. For example, 5 valid lines leave i at 6, and the status
		// reports 5.
		if (!importStatusList.isEmpty()) {
			model.addAttribute("error", "有错误，请看下面的表格");
		} else if (!model.containsAttribute("error")) {
			model.addAttribute("files", set);
			model.addAttribute("status", "验证成功，共" + (i - 1) + "数据将被导入");
		}
		model.addAttribute("type", "department");
		model.addAttribute("statusList", importStatusList);
		return UrlList.EXPORT_STATUS;
	}

	/**
	 * Canonical paths resolve .. and links. The appended separator stops a sibling such as
	 * /data/import2 from passing as inside the base /data/import.
	 */
	private static boolean isInsideDirectory(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	@Transactional(readOnly = true, rollbackFor = Exception.class)
	private void process(List<JsonImportStatus> importStatusList, String line, int number, boolean isCommit) {
		JsonImportStatus importStatus = new JsonImportStatus();
		try {
			if (line.startsWith(DepartmentLevelEntity.class.getSimpleName())) {
				DepartmentLevelEntity levelEntity = new DepartmentLevelEntity();
				levelEntity.setData(line);
				DepartmentLevelEntity le = departmentLevelManager.findByNumber(levelEntity.getNumber());
				if (le == null) {
					if (isCommit)
						departmentLevelManager.save(levelEntity);
					else
						departmentLevelManager.saveNoCommit(levelEntity);
				}
			} else if (line.startsWith(DepartmentTypeEntity.class.getSimpleName())) {
				DepartmentTypeEntity typeEntity = new DepartmentTypeEntity();
				typeEntity.setData(line);
				List<DepartmentTypeEntity> list = departmentTypeManager.findByName(typeEntity.getName());
				if (list == null || list.isEmpty()) {
					if (isCommit)
						departmentTypeManager.save(typeEntity);
					else
						departmentTypeManager.saveNoCommit(typeEntity);
				}
			} else if (line.startsWith(DepartmentEntity.class.getSimpleName())) {
				DepartmentEntity departmentEntity = new DepartmentEntity();
				departmentEntity.setData(line);
				Long levelNumber = departmentEntity.getLevelNumber();
				DepartmentLevelEntity levelEntity = departmentLevelManager.findByNumber(levelNumber);

				if (levelEntity == null) {
					throw new DataImportException("没有找到对应的机构级别");
				}
				departmentEntity.setLevel(levelEntity);
				List<DepartmentTypeEntity> typeEntitys = departmentTypeManager
						.findByName(departmentEntity.getTypeName());
				if (typeEntitys.isEmpty()) {
					throw new DataImportException("没有找到对应的机构类型");
				}
				// When several types share the name, the first one found is used.
				departmentEntity.setType(typeEntitys.get(0));
				if (!StringUtils.isEmpty(departmentEntity.getParentCode())) {
					List<DepartmentEntity> parentDepartments = departmentManager
							.findByCode(departmentEntity.getParentCode());
					if (parentDepartments == null || parentDepartments.isEmpty()) {
						throw new DataImportException("没有找到对应的上层机构");
					}
					departmentEntity.setParent(parentDepartments.get(0));
				}
				if (StringUtils.isEmpty(departmentEntity.getCode())) {
					throw new DataImportException("此机构编号丢失");
				}
				List<DepartmentEntity> list = departmentManager.findByCode(departmentEntity.getCode());
				if (list != null && list.size() > 0) {
					throw new DataImportException("相同编号的机构已经找到");
				}
				if (isCommit)
					departmentManager.save(departmentEntity);
				else
					departmentManager.saveNoCommit(departmentEntity);
			} else {
				// A line that starts with none of the three class names is reported as a format
				// error.
				throw new DataImportException("导入文件格式不正确");
			}
		} catch (Exception ex) {
			importStatus.number = "" + number;
			importStatus.message = ex.getMessage();
			importStatusList.add(importStatus);
		}
	}

	/**
	 * Second step: the files parameter is the comma-separated Base64 list that the upload step put
	 * in the model. Lines are processed with commit, and their numbering continues across files.
	 */
	@RequestMapping("departmentImporter/execute")
	public String doImportAction(@Value("#{APP_PROPERTIES['import.temp.path']}") String importDir,
			@RequestParam("files") String fileNames, Model model, RedirectAttributes redirectAttributes) {
		String[] s = fileNames.split(",");
		List<JsonImportStatus> importStatusList = new ArrayList<>();
		int i = 1;
		try {
			String importD = systemConfigService.getImportDataTempPath();
			if (!StringUtils.isEmpty(importD)) {
				importDir = importD;
			}
			for (String fileName : s) {
				fileName = new String(Base64.decodeBase64(fileName.getBytes()));
				// the paths come back from the client: only files in the import directory are read
				if (!isInsideDirectory(new File(importDir), new File(fileName))) {
					throw new IOException("Invalid import file: " + fileName);
				}
				try (BufferedReader br = new BufferedReader(
						new InputStreamReader(new FileInputStream(fileName), "UTF-8"))) {
					String line;
					while ((line = br.readLine()) != null) {
						process(importStatusList, line, i++, true);
					}
				}
			}
			// Reports the lines without errors. For example, 10 lines with 2 failures gives 8.
			redirectAttributes.addFlashAttribute("message", "导入成功，共导入" + (i - 1 - importStatusList.size()) + "条记录");

		} catch (Exception ex) {
			ex.printStackTrace();
			redirectAttributes.addFlashAttribute("error", "导入失败了" + ex.getMessage());
		}
		if (!importStatusList.isEmpty()) {
			// Any failed line adds the error flash, even though the success message above was
			// already set.
			redirectAttributes.addFlashAttribute("error", "导入失败了。");
		}
		return UrlList.REDIRECT_DEPARTMENT_LIST;
	}
}
