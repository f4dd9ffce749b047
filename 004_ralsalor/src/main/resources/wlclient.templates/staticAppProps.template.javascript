// The application's static properties, written by the Ralsalor builder.
var WL = WL ? WL : {};
WL.StaticAppProps = ${properties};
