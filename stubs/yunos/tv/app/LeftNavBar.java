// Stand-in for the YunOS UI kit's yunos.tv.app.LeftNavBar; the project names it only as the type
// of an unused field.
package yunos.tv.app;

public class LeftNavBar {
}
