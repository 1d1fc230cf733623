package appwidget;

/**
 * Activity launched from the single-device widget: MultipleAppWidgetActivity's handling, sent with
 * widget type 1.
 */
public class SingleAppWidgetActivity extends MultipleAppWidgetActivity
{
    /**
     * The base activity's handling runs unchanged; only the widget type and the registration slot
     * differ.
     */
    public SingleAppWidgetActivity()
    {
        mAppWidgetType = AppWidgetHelper.APP_WIDGET_TYPE_SINGLE;
    }

    /**
     * Overrides the base registration so this instance is kept in mSingleAppWidgetActivity.
     */
    @Override
    protected void registerActivity()
    {
        mApplication.mSingleAppWidgetActivity = this;
    }
}
