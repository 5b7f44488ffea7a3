// Resolves deps.txt through Maven (flat: no transitive deps), puts each AAR's classes.jar + libs/*.jar
// on the compile or test class path, then compiles src/main/res + all AAR res with Debian's aapt
// (API 29) into target/res.apk (read by Robolectric) and R.java for the app package (main sources)
// and for every AAR package that has resources (androidx.*, test sources). stubs/ and example/ join the test sources.
import org.apache.maven.artifact.DefaultArtifact as MA
import org.apache.maven.artifact.handler.DefaultArtifactHandler as H
import org.eclipse.aether.artifact.DefaultArtifact as A
import org.eclipse.aether.resolution.ArtifactRequest as Q
import java.util.zip.ZipFile

def b = project.basedir, t = new File(project.build.directory), h = new H('jar')
def rs = session.container.lookup(org.eclipse.aether.RepositorySystem)
def cp = new LinkedHashSet(project.artifacts), res = ["$b/src/main/res"], pk = [], scope = 'compile'
h.addedToClasspath = true
['aar', 'r', 'rt', 'tmp'].each { new File(t, it).with { deleteDir(); mkdirs() } } // tmp: tests' java.io.tmpdir
new File(b, 'deps.txt').eachLine { l ->
  def w = l.trim().split(/\s+/)
  if (w[0] == 'test') scope = 'test'
  if (w.size() < 3 || w[0][0] == '#') return
  w[2..-1].each { x ->
    def (a, e) = "$x@aar".split('@')
    def f = rs.resolveArtifact(session.repositorySession, new Q(new A(w[0], a, e, w[1]), project.remoteProjectRepositories, null)).artifact.file
    def d = new File(t, "aar/${w[0]}.$a"), jars = e == 'jar' ? [f] : []
    if (e == 'aar') new ZipFile(f).withCloseable { z -> z.entries().each { ze ->
      def n = ze.name, o = new File(d, n)
      // skip res for API 31+ (dynamic colours etc. unknown to aapt's API 29 framework)
      if (ze.directory || !(n ==~ /classes\.jar|libs\/.+\.jar|res\/.+|AndroidManifest\.xml|R\.txt/) || n ==~ /res\/[^\/]+-v(3[1-9]|[4-9]\d)\/.+/) return
      o.parentFile.mkdirs(); o.bytes = z.getInputStream(ze).bytes
      // aapt v1 knows neither android:lStar (API 31) nor the aapt2-only <id name=".."/> tag
      if (n ==~ /res\/.+\.xml/) o.text = o.text.replace('"android:lStar"', '"android_lStar" format="float"').replace('<id name=', '<item type="id" name=')
      if (n.endsWith('.jar')) jars << o
    } }
    if (new File(d, 'res').exists()) res << "$d/res"
    if (new File(d, 'R.txt').length()) pk << (new File(d, 'AndroidManifest.xml').text =~ /package="(.+?)"/)[0][1]
    jars.eachWithIndex { j, i -> def m = new MA(w[0], a, w[1], scope, 'jar', i ? "l$i" : null, h); m.file = j; cp << m }
  }
}
project.resolvedArtifacts = cp // the later mojos (kotlinc, javac, surefire) build their class paths from this
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', "$b/src/test/AndroidManifest.xml", '-I',
  '/usr/share/android-framework-res/framework-res.apk', '-J', "$t/r", '-F', "$t/res.apk", '--extra-packages', pk.join(':')]
def p = (cmd + res.collectMany { ['-S', it] }).execute()
p.waitForProcessOutput(System.out, System.err)
if (p.exitValue()) throw new IllegalStateException("aapt failed: $cmd")
new File(t, 'r/androidx').renameTo(new File(t, 'rt/androidx'))
project.addCompileSourceRoot("$t/r"); ["$t/rt", "$b/stubs", "$b/example"].each { project.addTestCompileSourceRoot(it) }
