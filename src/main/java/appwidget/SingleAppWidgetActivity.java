package appwidget;

/**
 * Activity launched from the single-device widget: MultipleAppWidgetActivity's handling, sent with
 * widget type 1.
 */
public class SingleAppWidgetActivity extends MultipleAppWidgetActivity
{
    public SingleAppWidgetActivity()
    {
        mAppWidgetType = 1;
    }

    @Override
    protected void registerActivity()
    {
        mApplication.mSingleAppWidgetActivity = this;
    }
}
