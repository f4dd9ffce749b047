using System;
using Microsoft.Phone.Controls;

namespace ${appName}
{
    public partial class MainPage : PhoneApplicationPage
    {
        public MainPage()
        {
            InitializeComponent();
            Browser.Navigate(new Uri("www/default/${wlMainFilePath}", UriKind.Relative));
        }
    }
}
