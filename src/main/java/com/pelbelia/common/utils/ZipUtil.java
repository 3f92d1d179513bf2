/*
 * Extracts every entry of a ZIP archive into a target directory through one static method, which
 * reads entries in order from a single ZipInputStream and writes each to disk through a shared
 * 8192-byte buffer. Each entry passes checks in sequence: macOS metadata names are skipped,
 * over-long file names are shortened, and any path resolving outside the target is skipped before
 * anything is written. Per-entry write failures are counted rather than thrown, and the result is
 * true only if the loop finishes with none.
 */
package com.pelbelia.common.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * ZIP解压工具类
 */
public class ZipUtil {

    private static final int BUFFER_SIZE = 8192;

    /**
     * 解压ZIP文件到指定目录
     * @param zipFile ZIP文件
     * @param destDir 目标目录
     * @return 是否解压成功
     */
    public static boolean unzip(File zipFile, File destDir) {
        // destDir itself may be missing because it is created below; a zipFile that exists but is
        // a directory fails later when opened and returns false from the outer catch.
        if (zipFile == null || !zipFile.exists() || destDir == null) {
            L.e("ZipUtil", "参数错误: zipFile 或 destDir 为空");
            return false;
        }

        ZipInputStream zis = null;
        try {
            // 确保目标目录存在
            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
            ZipEntry entry;
            byte[] buffer = new byte[BUFFER_SIZE];
            
            L.e("ZipUtil", "开始解压: " + zipFile.getName());
            int fileCount = 0;
            int errorCount = 0;
            int skipCount = 0;

            while ((entry = zis.getNextEntry()) != null) {
                String entryName = entry.getName();
                
                // 过滤 macOS 系统文件
                if (entryName.contains("__MACOSX") || 
                    entryName.contains(".DS_Store")) {
                    // The match is a substring test anywhere in the path, so an entry such as
                    // a/__MACOSX/b is skipped too.
                    skipCount++;
                    zis.closeEntry();
                    continue;
                }
                
                // 限制单个文件名最大长度为200，防止路径过长
                String fileName = new File(entryName).getName();
                // Example: a 250-character name ending in .txt gives maxBaseLength 196, so 196
                // characters plus .txt make exactly 200. A name whose only dot is at index 0 keeps
                // no extension.
                if (fileName.length() > 200) {
                    String extension = "";
                    int lastDot = fileName.lastIndexOf('.');
                    if (lastDot > 0) {
                        extension = fileName.substring(lastDot);
                    }
                    // 截取文件名，保留扩展名
                    int maxBaseLength = 200 - extension.length();
                    String shortenedFileName = fileName.substring(0, maxBaseLength) + extension;
                    // 使用新文件名构建路径
                    String dirPath = entryName.substring(0, entryName.lastIndexOf('/', entryName.length() - 2) + 1);
                    entryName = dirPath + shortenedFileName;
                    L.e("ZipUtil", "文件名过长，已截断: " + fileName + " -> " + shortenedFileName);
                }
                
                File entryFile = new File(destDir, entryName);

                // 跳过指向目标目录之外的条目
                String destPath = destDir.getCanonicalPath() + File.separator;
                // The trailing separator in destPath keeps a sibling such as /out2/x from passing
                // a check against /out.
                if (!entryFile.getCanonicalPath().startsWith(destPath)) {
                    L.e("ZipUtil", "跳过非法路径: " + entryName);
                    skipCount++;
                    zis.closeEntry();
                    continue;
                }

                // Directory entries count toward fileCount as well as files.
                if (entry.isDirectory()) {
                    entryFile.mkdirs();
                    fileCount++;
                    zis.closeEntry();
                    continue;
                }

                // 创建文件（确保父目录存在）
                File parentDir = entryFile.getParentFile();
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }

                // 写入文件内容
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(entryFile))) {
                    int len;
                    // read returns -1 at the end of the current entry, not of the whole archive.
                    while ((len = zis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    bos.flush();
                    fileCount++;
                    
                    // 验证文件是否成功创建
                    if (!entryFile.exists() || entryFile.length() == 0) {
                        L.e("ZipUtil", "警告: 解压后文件大小为 0: " + entryName);
                    }
                } catch (IOException e) {
                    // The loop continues with the next entry, and any partly written file stays on
                    // disk.
                    L.e("ZipUtil", "解压文件失败: " + entryName + ", 错误: " + e.getMessage());
                    errorCount++;
                }

                zis.closeEntry();
            }

            L.e("ZipUtil", "解压完成: 成功=" + fileCount + ", 失败=" + errorCount + ", 跳过=" + skipCount);
            L.e("ZipUtil", "解压成功: " + zipFile.getName() + " -> " + destDir.getAbsolutePath());
            
            // 强制刷新文件系统
            try {
                // exec starts the command and does not wait for it to finish; any failure here
                // only triggers the message below and never changes the result.
                Runtime.getRuntime().exec("sync");
                L.e("ZipUtil", "已执行 sync 命令刷新文件系统");
            } catch (Exception e) {
                L.e("ZipUtil", "执行 sync 命令失败: " + e.getMessage());
            }
            
            // 有条目解压失败时结果不完整，按失败返回
            return errorCount == 0;

        } catch (IOException e) {
            // Reached when opening the archive, reading the next entry header or resolving a
            // canonical path fails, ending the whole extraction.
            L.e("ZipUtil", "解压失败: " + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            // zis stays null if the FileInputStream could not be opened.
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                    L.e("ZipUtil", "关闭 ZipInputStream 失败: " + e.getMessage());
                }
            }
        }
    }
}
