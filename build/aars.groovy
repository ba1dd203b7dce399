// Runs in Maven's initialize phase (gmavenplus). Maven puts no AAR on a class path, so each
// resolved AAR is unpacked under target/aars and its artifact is pointed at one jar of its classes
// (classes.jar with libs/*.jar). The resources of the app and of its AARs are then linked by
// Debian's aapt into target/resources.apk, and the R classes it writes (the app's and each
// library's, with matching ids) are compiled into target/classes.
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true

def copyEntries = { File src, ZipOutputStream out, Set seen ->
    new ZipFile(src).withCloseable { zip ->
        zip.entries().each { ZipEntry e ->
            if (!e.directory && seen.add(e.name)) {
                out.putNextEntry(new ZipEntry(e.name))
                out << zip.getInputStream(e)
                out.closeEntry()
            }
        }
    }
}

def resDirs = []
def packages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}-${a.artifactId}-${a.version}")
    def jar = new File(dir, 'classes-all.jar')
    if (!jar.exists()) {
        dir.mkdirs()
        new ZipFile(a.file).withCloseable { zip ->
            zip.entries().each { ZipEntry e ->
                def f = new File(dir, e.name)
                if (e.directory) { f.mkdirs(); return }
                f.parentFile.mkdirs()
                f.withOutputStream { it << zip.getInputStream(e) }
            }
        }
        // aapt 1 knows neither aapt2's <id name="x"/> nor attributes newer than Debian's
        // framework-res (API 29), so those are rewritten or left out; so are values for API 30+.
        def resDir = new File(dir, 'res')
        if (resDir.isDirectory()) resDir.eachDirMatch(~/.*-v(3\d)(-.*)?/) { it.deleteDir() }
        if (resDir.isDirectory()) resDir.eachFileRecurse { f ->
            if (f.name.endsWith('.xml')) {
                def text = f.getText('UTF-8')
                def fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
                        .replaceAll(/\s*<attr name="android:lStar"\s*\/>/, '')
                        .replaceAll(/\s+android:lStar="[^"]*"/, '')
                if (fixed != text) f.setText(fixed, 'UTF-8')
            }
        }
        def parts = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
        new ZipOutputStream(new FileOutputStream(jar)).withCloseable { out ->
            def seen = [] as Set
            parts.findAll { it.exists() }.each { copyEntries(it, out, seen) }
        }
    }
    def res = new File(dir, 'res')
    def rTxt = new File(dir, 'R.txt')
    if (a.scope != 'test' && res.isDirectory() && rTxt.exists() && rTxt.length() > 0) {
        resDirs << res
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
    a.file = jar
    a.artifactHandler = jarHandler
}

def gen = new File(target, 'generated-sources/r')
gen.deleteDir()
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', "${project.basedir}/src/main/AndroidManifest.xml",
           '-S', "${project.basedir}/src/main/res"] +
        resDirs.collectMany { ['-S', it.path] } +
        ['-I', project.properties['framework.res'], '-J', gen.path, '-F', new File(target, 'resources.apk').path,
         '--extra-packages', packages.join(':')]
def proc = cmd.collect { it.toString() }.execute()
def err = new StringBuffer()
proc.consumeProcessErrorStream(err)
proc.inputStream.text
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)

def classes = new File(project.build.outputDirectory)
classes.mkdirs()
def sources = []
gen.eachFileRecurse { if (it.name.endsWith('.java')) sources << it.path }
def javac = javax.tools.ToolProvider.systemJavaCompiler
if (javac.run(null, null, null, *(['-nowarn', '-d', classes.path] + sources)) != 0) {
    throw new IllegalStateException('compiling the R classes failed')
}
