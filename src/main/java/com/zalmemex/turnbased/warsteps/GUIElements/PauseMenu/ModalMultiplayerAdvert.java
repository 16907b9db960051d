/*
 * A full-screen advert banner drawn over a pause background: a camouflage footer strip carrying
 * the action label, a middle silhouette sprite, and a camouflage header with the title,
 * description and a close button. The constructor loads assets, creates the labels and then
 * computes the layout; the labels must already exist because the layout step positions them.
 * Drawing and touch handling run only while isShow is true. On touch down, checkTouch opens
 * registration for the footer and closes the modal for anything outside the banner. A close-button
 * press is reported on release by touchEnd. setIsRequestPushModal and setIsUpdateModal reuse the
 * same layout with other texts and sprites.
 */
package com.zalmemex.turnbased.warsteps.GUIElements.PauseMenu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.zalmemex.turnbased.warsteps.GUIElements.Button;
import com.zalmemex.turnbased.warsteps.MainGameActivity;
import com.zalmemex.turnbased.warsteps.utils.GameAssetManager;
import com.zalmemex.turnbased.warsteps.utils.GameConstants;
import com.zalmemex.turnbased.warsteps.utils.GfxUtils;
import com.zalmemex.turnbased.warsteps.utils.MySprite;

public class  ModalMultiplayerAdvert extends Actor{
    boolean isShow=false;
    boolean isRegisterTouched=false;
    boolean isBackgroundTouched=false;

    ModalClickListener modalClickListener;

    Texture camouflageRectTex;
    Vector2 camouflageRectSize;
    Vector2 leftBottomPos;
    Vector2 headerPos;
    Vector2 bannerPos;
    Vector2 bannerSize;
    Vector2 footerSize;
    Vector2 headerSize;
    Vector2 fullSize;
    MySprite middleBannerSprite;
    Button closeButton;
    PauseBackground pauseBackground;

    MySprite downloadSprite=null;
    Vector2 downloadSpritePos;
    Vector2 downloadSpriteSize;

    BitmapFont font;
    Label titleLabel;              // Label at the top of banner. This title (e.g. Multiplayer)
    Label descriptionLabel;        // Description of functionality (e.g. You can play with other players)
    Label registerLabel;           // Bottom label include touch event to registration screen

    /**
     * Cleared by setIsRequestPushModal, which hides the silhouette banner.
     */
    boolean isShowMiddleSprite=true;            // In some cases this sprite is not shown
    // ================================================== CONSTRUCTOR ==================================================
    public ModalMultiplayerAdvert(ModalClickListener modalClickListener){
        this.modalClickListener=modalClickListener;

        // Initialize Sprites
        camouflageRectTex=new Texture(GfxUtils.extractPixmapFromTextureRegion(GameAssetManager.getGuiPixSprite("camuflage_block").getTexture()));
        middleBannerSprite=GameAssetManager.getGuiPixSprite("SoldiersSilouetsCustom");
        closeButton=new Button("ic_close","ic_close","ic_close",true);

        pauseBackground=new PauseBackground();
        // The pause background is stretched to the full screen height from y = 0.
        pauseBackground.setBlockHeight( GameConstants.SCREEN_HEIGHT_PX);
        pauseBackground.setBottomPosY(0);

        initializeLabels();
        calculateSizesAndPositions();
    }

    /**
     * Sets whether this modal is drawn and reacts to touches
     * @param isShow if true window will be drawing and visible if false window will be invisible
     */
    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public boolean isShow(){
        return isShow;
    }

    public void setRepeatedImage(){
        // With Repeat wrap, the footer and header draws, whose source width is footerSize.x, tile
        // the camouflage texture across the strip.
        camouflageRectTex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        pauseBackground.setRepeatedImage();
    }

    @Override
    public void draw(Batch batch,float parentAlpha){
        if (isShow){
            super.draw(batch, parentAlpha);
            Color prevColor=new Color(batch.getColor());
            Color actorColor=getColor();
            // The actor colour tints every element below; the saved batch colour is restored at
            // the end.
            batch.setColor(actorColor.r,actorColor.g,actorColor.b,actorColor.a);


            pauseBackground.draw(batch);
            // The footer is drawn at the bottom of the banner and the header above the middle
            // sprite. Both use a source region as wide as the strip and as tall as the scaled
            // texture.
            batch.draw(camouflageRectTex,leftBottomPos.x,leftBottomPos.y,0,0,footerSize.x,footerSize.y,1,1,0,0,0, (int) footerSize.x, (int) camouflageRectSize.y, false, false);
            batch.draw(camouflageRectTex,headerPos.x,headerPos.y,0,0,headerSize.x,headerSize.y,1,1,0,0,0, (int) headerSize.x, (int) camouflageRectSize.y, false, false);
            if (isShowMiddleSprite){
                batch.draw(middleBannerSprite.getTexture(),bannerPos.x,bannerPos.y,bannerSize.x,bannerSize.y);
            }
            titleLabel.draw(batch,1.0f);
            descriptionLabel.draw(batch,1.0f);
            registerLabel.draw(batch,1.0f);
            closeButton.draw(batch);

            if (downloadSprite!=null){
                batch.draw(downloadSprite.getTexture(), downloadSpritePos.x,downloadSpritePos.y,downloadSpriteSize.x,downloadSpriteSize.y);
            }

            batch.setColor(prevColor.r,prevColor.g,prevColor.b,prevColor.a);
        }
    }

    //============================================== CALCULATE SIZES AND POSITIONS ============================

    // Calculate all sizes and position of modal items
    private void calculateSizesAndPositions(){
        // Layout stacks from the bottom up: footer at leftBottomPos, banner above it, header above
        // the banner, all half the screen wide.
        camouflageRectSize=new Vector2(camouflageRectTex.getWidth()*GameConstants.RATIO_1920,camouflageRectTex.getHeight()*GameConstants.RATIO_1920);
        footerSize=new Vector2(GameConstants.SCREEN_WIDTH_PX *0.5f, camouflageRectSize.y);
        bannerSize=new Vector2(middleBannerSprite.getWidth()*GameConstants.RATIO_1920,middleBannerSprite.getHeight()*GameConstants.RATIO_1920);
        // A banner wider than the strip is shrunk with its aspect ratio kept. With a 1920 px
        // screen, RATIO_1920 = 1 and a 1200x400 sprite, the ratio is 1/3 and the banner becomes
        // 960x320.
        if (bannerSize.x>footerSize.x){                   // Recalculate sizes if bigger than max|allowed
            float ratio=bannerSize.y/bannerSize.x;
            bannerSize.x=footerSize.x;
            bannerSize.y=bannerSize.x*ratio;
        }
        headerSize=new Vector2(footerSize.x, camouflageRectSize.y);
        fullSize=new Vector2(footerSize.x,footerSize.y+bannerSize.y+headerSize.y);
        // Centres the whole stack (footer, banner and header heights) both horizontally and
        // vertically.
        leftBottomPos =new Vector2(GameConstants.SCREEN_WIDTH_PX *0.5f-footerSize.x*0.5f, GameConstants.SCREEN_HEIGHT_PX *0.5f-fullSize.y*0.5f);     // Position on the center of screen
        bannerPos=new Vector2(leftBottomPos.x,leftBottomPos.y+footerSize.y);
        headerPos=new Vector2(leftBottomPos.x,bannerPos.y+bannerSize.y);

        calculateLabelAndButtonPositions();
    }

    private void calculateLabelAndButtonPositions(){
        BitmapFont  fontTextSmall = GameAssetManager.getInstance().get("fonts/XC0_40_3.fnt", BitmapFont.class);
        BitmapFont fontTitle = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        setFontProperties(fontTextSmall);
        setFontProperties(fontTitle);

        float paddingHorizontal=GameConstants.RATIO_1920 * 50;
        float paddingBetweenTexts=GameConstants.RATIO_1920 * 25;
        // The text block height is the "O" height of each font plus the gap between them. Half of
        // it is subtracted from the header's middle so the two lines sit vertically centred in the
        // header.
        float textHeights=GfxUtils.getTextFontHeight(fontTextSmall,"O")+GfxUtils.getTextFontHeight(fontTitle,"O")+paddingBetweenTexts;
        float offsetToCenterBlock=headerPos.y+headerSize.y*0.5f-textHeights*0.5f;

        float xDescription=leftBottomPos.x+paddingHorizontal;
        float yDescription=offsetToCenterBlock;
        // The description label uses the title font (see initializeLabels), so the title font
        // height is used for its line when placing the label above it.
        descriptionLabel.setPosition(xDescription,yDescription);

        float xTitle=leftBottomPos.x+paddingHorizontal;
        float yTitle=offsetToCenterBlock+GfxUtils.getTextFontHeight(fontTitle,"O")+paddingBetweenTexts;
        titleLabel.setPosition(xTitle,yTitle);

        // REGISTER LABEL
        registerLabel.setBounds(leftBottomPos.x,leftBottomPos.y,footerSize.x,footerSize.y);
        registerLabel.setAlignment(Align.center);

        // CLOSE BUTTON
        float xCloseButton=leftBottomPos.x+footerSize.x-closeButton.getWidth()-paddingBetweenTexts;
        float yCloseButton=leftBottomPos.y+fullSize.y-closeButton.getHeight()-paddingBetweenTexts;
        closeButton.setPosition(new Vector2(xCloseButton,yCloseButton));
    }

    /**
     * Applied before any text is measured, because the GfxUtils height and width helpers read
     * these fonts after scaling. Repeating it for the same font sets the same values again.
     */
    private void setFontProperties(BitmapFont font){
        font.setUseIntegerPositions(false);
        font.getData().setScale( GameConstants.RATIO_1920);
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    // =========================== INITIALIZE LABELS ===========================
    private void initializeLabels(){
        // Kept as a field because setIsUpdateModal measures the register text with it.
        font = GameAssetManager.getInstance().get("fonts/XC0_40_3.fnt", BitmapFont.class);
        BitmapFont fontTitle = GameAssetManager.getInstance().get("fonts/XC0_65.fnt", BitmapFont.class);
        setFontProperties(font);
        setFontProperties(fontTitle);

        float xPos= GameConstants.RATIO_1920;
        float yPos= GameConstants.RATIO_1920;
        Label.LabelStyle style = new Label.LabelStyle(font, null);
        Label.LabelStyle styleTitle = new Label.LabelStyle(fontTitle, null);

        // The title and register labels use the small font, while the description uses the larger
        // title font. The texts come from MainGameActivity string lookups.
        titleLabel=new Label(MainGameActivity.getString("multiplayerAdvertTitle"),style);
        descriptionLabel=new Label(MainGameActivity.getString("multiplayerAdvertDescription"),styleTitle);
        registerLabel=new Label(MainGameActivity.getString("multiplayerAdvertClick"),style);
    }

    // ================================================ FUNCTIONAL =================================================
    public boolean checkTouch(Vector2 touchPosition){
        if (isShow){
            // Pressing the close button only consumes the touch here. The modal is closed on
            // release in touchEnd, when the button reports itself touched.
            if (closeButton.checkTouch(touchPosition)){                                     // Check touch for close button
                return true;
            } else if (isPointInFooter(touchPosition)){               // register label touched
                modalClickListener.openRegistrationScreen();
                return true;
            } else if (isPointInBackground(touchPosition)){           // background touched
                modalClickListener.closeModal();
                return true;
            }
        }
        return false;
    }

    private boolean isPointInFooter(Vector2 point) {
        return point.x >= leftBottomPos.x && point.x <= leftBottomPos.x + footerSize.x &&
                point.y >= leftBottomPos.y && point.y <= leftBottomPos.y + footerSize.y;
    }

    private boolean isPointInHeader(Vector2 point) {
        // Spans vertically from the bottom of the banner to the top of the header, so it covers
        // both the middle sprite and the header.
        return point.x >= headerPos.x && point.x <= headerPos.x + headerSize.x &&
                point.y >= bannerPos.y && point.y <= bannerPos.y + headerSize.y + bannerSize.y;
    }

    private boolean isPointInBackground(Vector2 point) {
        return !isPointInFooter(point) && !isPointInHeader(point);
    }

    public void touchEnd(){
        if (closeButton.getIsTouched()) {
            modalClickListener.closeModal();
            closeButton.endTouch();
        } else if (isRegisterTouched){
            // Each flag is cleared before its callback so one release fires the listener only
            // once.
            isRegisterTouched=false;
            modalClickListener.openRegistrationScreen();                // Open registration screen when touched on "BOTTOM PART WITH CLICK HERE TO REGISTER"
        } else if (isBackgroundTouched){
            isBackgroundTouched=false;
            modalClickListener.closeModal();                            // On UI used to click on background to close this modal
        }
    }

    // ====================================== SET MODAL AS REQUEST PUSH MODAL (MODAL WITH PUSH ADVERT) =======================================
    public void setIsRequestPushModal(){
        // Uses fixed English texts instead of MainGameActivity lookups.
        titleLabel.setText("Turn on notifications");
        descriptionLabel.setText("Turn on notifications to be aware of new sessions created.");
        registerLabel.setText("OK");
        isShowMiddleSprite=false;
    }



    // ====================================== SET MODAL AS UPDATE APP MODAL (MODAL FOR UPDATE APPLICATION) =======================================
    public void setIsUpdateModal(String newVersionName){
        titleLabel.setText( MainGameActivity.getString("updateModalTitle"));
        // The description is formatted from the installed version name and the new version passed
        // in.
        descriptionLabel.setText( MainGameActivity.formatString("updateModalDescription", MainGameActivity.getVersionName(),newVersionName));
        registerLabel.setText( MainGameActivity.getString("updateModalButton"));
        middleBannerSprite=GameAssetManager.getGuiPixSprite("SoldiersSilouetsCustomRed");

        // Calculate position of download sprite
        downloadSprite=GameAssetManager.getGuiPixSprite("DownloadIcon");
        downloadSpriteSize=new Vector2(downloadSprite.getWidth() * GameConstants.RATIO_1920,downloadSprite.getHeight() * GameConstants.RATIO_1920);
        // The icon sits 30*RATIO_1920 right of the centred register text and is vertically centred
        // in the footer. With a 960-wide footer starting at x 480, a 200-wide text and RATIO_1920
        // = 1, x = 480+480+100+30 = 1090.
        downloadSpritePos=new Vector2(leftBottomPos.x+footerSize.x*0.5f+ GfxUtils.getTextFontWidth(font,registerLabel.getText().toString())*0.5f+30*GameConstants.RATIO_1920,leftBottomPos.y+footerSize.y*0.5f-downloadSpriteSize.y*0.5f);
    }


    /**
     * closeModal is raised by a close-button release or a background touch; openRegistrationScreen
     * is raised by a footer touch.
     */
    public interface ModalClickListener{
        void closeModal();
        void openRegistrationScreen();
    }
}
