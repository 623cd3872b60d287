package cyrivan.itdivision.binusmobile.module;

/**
 * Kelas dasar modul; menyimpan judul, pesan, dan pengaturan
 * yang digunakan selama proses berjalan
 */
public abstract class BaseModule {

    /**
     * Title and message stay null until the subclass sets them to describe its outcome.
     */
    private String title, message;
    private boolean isIndeterminate, shouldWakeLock;


    /**
     * Both flags are fixed at construction. Afterwards only subclasses can change shouldWakeLock,
     * while isIndeterminate is publicly settable.
     */
    public BaseModule(boolean isIndeterminate, boolean shouldWakeLock) {
        this.isIndeterminate = isIndeterminate;
        this.shouldWakeLock = shouldWakeLock;
    }

    /**
     * Method ini harus diimplementasikan kelas turunannya sebagai
     * implementasi proses background
     */
    public abstract void doInBackground(ModuleWorker m);

    public void setMessage(String s){this.message = s;}

    public void setTitle(String s){this.title = s;}

    protected void setShouldWakeLock(boolean b){this.shouldWakeLock = b;}

    public void setIsIndeterminate(boolean b){this.isIndeterminate = b;}

    public String getMessage(){return this.message;}

    public String getTitle(){return this.title;}

    public boolean isShouldWakeLock(){return this.shouldWakeLock;}

    public boolean isIndeterminate(){return this.isIndeterminate;}

    /**
     * Method ini digunakan untuk melakukan hal yang dibutuhkan setelah selesai
     * proses doInBackground
     */
    public abstract void finish();
}
