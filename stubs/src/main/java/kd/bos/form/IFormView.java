// Stand-in for the host's IFormView: a form's view, which the caller (the form) implements.
package kd.bos.form;

public interface IFormView {

    void showErrorNotification(String message);

    IPageCache getPageCache();
}
